/*
 * Hosts the search fragment declared in the layout, applies the theme from SettingsActivity, gives
 * the fragment first claim on key presses and reports start and stop to Google Analytics.
 */
package com.seldarex.unrar3;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.google.android.gms.analytics.GoogleAnalytics;

public class SearchActivity extends AppCompatActivity {

    private SearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(SettingsActivity.getThemeResId(this));
        super.onCreate(savedInstanceState);

        ((SimpleUnrarApplication)this.getApplication()).getTracker(TrackerName.APP_TRACKER);

        setContentView(R.layout.fragment_search);
        // Null when the layout lacks the fragment; key presses then take the default path.
        searchFragment=(SearchFragment)getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (searchFragment!=null&&searchFragment.isAdded()) {
            // A true result means the fragment used the key; Back, for one, is always claimed by
            // the fragment.
            if (searchFragment.handleKeyDown(keyCode, event)) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

  	@Override
  	public void onStart() {
    	super.onStart();
    	// Report this activity to Google Analytics
    	GoogleAnalytics.getInstance(this).reportActivityStart(this);
  	}
	
  	@Override
  	public void onStop() {
    	super.onStop();
    	// Report this activity to Google Analytics
    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
