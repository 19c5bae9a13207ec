/*
 * Stand-in for the ads SDK's interstitial ad: it loads nothing and never reports loaded, so it is
 * never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class j {
  public j(Context context) {}

  /** Ad unit. */
  public void a(String adUnitId) {}

  /** Listener. */
  public void a(a_2 listener) {}

  /** Loads an ad. */
  public void a(d_2 request) {}

  /** Whether an ad has loaded: never. */
  public boolean a() {
    return false;
  }

  /** Shows the ad. */
  public void b() {}
}
