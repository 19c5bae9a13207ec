/* Stand-in for the analytics SDK's GoogleAnalytics: nothing is sent or fetched. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
  public static l getInstance(Context context) {
    return l.a(context);
  }
}
