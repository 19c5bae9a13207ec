/*
 * Stand-in for the ads SDK's interstitial ad: it loads nothing and never reports loaded, so it is
 * never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
  public InterstitialAd(Context context) {}

  /**
   * The unit ID is dropped.
   */
  public void setAdUnitId(String adUnitId) {}

  public void setAdListener(AdListener listener) {}

  public void loadAd(AdRequest request) {}

  public boolean isLoaded() {
    return false;
  }

  public void show() {}
}
