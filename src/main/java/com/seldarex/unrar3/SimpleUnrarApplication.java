package com.seldarex.unrar3;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;

public class SimpleUnrarApplication extends Application{
	
	HashMap<TrackerName, com.google.android.gms.analytics.t> trackers = new HashMap<TrackerName, com.google.android.gms.analytics.t>();
	public static int instanceCount = 0;
	
	/**
	 * Trackers are created lazily, once per name, and cached; synchronized keeps two threads from
	 * creating the same tracker.
	 */
	synchronized com.google.android.gms.analytics.t getTracker( TrackerName trackerId ){
		if ( !trackers.containsKey(trackerId) ) {

			com.google.android.gms.analytics.l analytics = com.google.android.gms.analytics.l.a((Context) this);
	    	com.google.android.gms.analytics.t t = null;
	    	if(trackerId == TrackerName.APP_TRACKER)
	    		t = analytics.a(R.xml.app_tracker);
	    	else 
	    		t = analytics.a("YOUR_TRACKING_ID");
	    	
			trackers.put(trackerId, t);
		}
		return trackers.get(trackerId);
	}
}
