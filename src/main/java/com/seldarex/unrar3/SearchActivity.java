package com.seldarex.unrar3;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

public class SearchActivity extends android.support.v7.a.u {

    private SearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(SettingsActivity.getThemeResId(this));
        super.onCreate(savedInstanceState);

        ((SimpleUnrarApplication)this.getApplication()).getTracker(TrackerName.APP_TRACKER);

        setContentView(R.layout.fragment_search);
        searchFragment=(SearchFragment)f().a(R.id.search_fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the fragment first, so that it can leave the results list. Only
        // when the fragment does not consume the key does the default handling run.
        if (searchFragment!=null&&searchFragment.n()) {
            if (searchFragment.handleKeyDown(keyCode, event)) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

  	@Override
  	public void onStart() {
    	// Reported in both onStart and onStop so analytics sees the activity's visible span.
    	super.onStart();
    	// Report this activity to Google Analytics
    	com.google.android.gms.analytics.l.a((Context) this).a(this);
  	}
	
  	@Override
  	public void onStop() {
    	super.onStop();
    	// Report this activity to Google Analytics
    	com.google.android.gms.analytics.l.a((Context) this).a(this);
    }

}
