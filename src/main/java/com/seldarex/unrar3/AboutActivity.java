/*
 * Shows the about screen with the saved theme and language applied. It fills one text view with
 * the app name, then " v", then the installed package's version name, and reports the screen's
 * start and stop to Google Analytics.
 */
package com.seldarex.unrar3;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;

public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is built with it.
		setTheme(SettingsActivity.getThemeResId(this));
		super.onCreate(savedInstanceState);
		
		SettingsActivity.applyLanguage(this);

		this.setContentView(R.layout.activity_about);
		this.setTitle(R.string.menu_about);
		
		String translation = getString(R.string.translation_credit);
		String app_name = getString(R.string.app_name);
		((SimpleUnrarApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
        
		if(translation.length() == 0 && Locale.getDefault().getLanguage().equals("en") == false)
		{
		}
		
		String version_name = "";
		// If the package lookup fails, the trace is printed and the version stays empty, so the
		// text ends in " v".
		try {
			PackageManager manager = this.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(  getPackageName(), 0); 
		    version_name = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.app_name_version)).setText(app_name + " v" + version_name);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	
	@Override
    public void onStop() {
      super.onStop();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
