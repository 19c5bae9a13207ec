/* Stand-in for the analytics SDK's GoogleAnalytics: nothing is recorded, sent or fetched. */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
  private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

  public static GoogleAnalytics getInstance(Context context) {
    return INSTANCE;
  }

  public void reportActivityStart(Activity activity) {}

  public void reportActivityStop(Activity activity) {}

  /** A tracker from an XML settings resource. */
  public Tracker newTracker(int configResId) {
    return new Tracker();
  }

  public Tracker newTracker(String trackingId) {
    return new Tracker();
  }
}
