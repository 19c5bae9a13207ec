/* Stand-in for the analytics SDK's tracker: it records nothing. */
package com.google.android.gms.analytics;

public class Tracker {
}
