/* Stand-in for the analytics SDK's entry point: nothing is sent or fetched. */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class l {
  private static final l INSTANCE = new l();

  public static l a(Context context) {
    return INSTANCE;
  }

  /** Reports an activity start or stop. */
  public void a(Activity activity) {}

  /** A tracker from an XML settings resource. */
  public t a(int configResId) {
    return new t();
  }

  /** A tracker for a tracking id. */
  public t a(String trackingId) {
    return new t();
  }
}
