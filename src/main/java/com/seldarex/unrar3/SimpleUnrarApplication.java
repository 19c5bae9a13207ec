/*
 * Lazily builds one Google Analytics tracker per TrackerName and caches it, so every caller of
 * getTracker gets the same instance for a given name.
 */
package com.seldarex.unrar3;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class SimpleUnrarApplication extends Application{
	
	HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
	public static int instanceCount = 0;
	
	synchronized Tracker getTracker( TrackerName trackerId ){
		// Synchronized so two callers cannot both miss the cache and create two trackers.
		// APP_TRACKER is configured from an XML resource, and any other name from a tracking id.
		if ( !trackers.containsKey(trackerId) ) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	    	Tracker tracker = null;
	    	if(trackerId == TrackerName.APP_TRACKER)
	    		tracker = analytics.newTracker(R.xml.app_tracker);
	    	else 
	    		tracker = analytics.newTracker("YOUR_TRACKING_ID");
	    	
			trackers.put(trackerId, tracker);
		}
		return trackers.get(trackerId);
	}
}
