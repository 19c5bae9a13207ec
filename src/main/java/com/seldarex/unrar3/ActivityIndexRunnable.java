package com.seldarex.unrar3;

/**
 * Deferred task that passes a service request type to the activity.
 */
class ActivityIndexRunnable implements Runnable {
  final SimpleUnrarActivity activity;
  final int requestType;

  ActivityIndexRunnable(SimpleUnrarActivity activity, int requestType) {
    this.activity = activity;
    this.requestType = requestType;
  }

  public void run() {
    activity.handleServiceAction(requestType);
  }
}
