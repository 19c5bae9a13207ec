/*
 * When run, calls the service's scheduleInterstitialAd method.
 */
package com.seldarex.unrar3;

class ServiceWorkRunnable implements Runnable {
  final SimpleUnrarService service;

  ServiceWorkRunnable(SimpleUnrarService service) {
    this.service = service;
  }

  public void run() {
    service.scheduleInterstitialAd();
  }
}
