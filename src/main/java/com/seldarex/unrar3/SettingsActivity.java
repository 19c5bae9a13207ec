/*
 * Shows the app settings screen and offers static helpers that other screens call to read the
 * stored home path, language and theme from the default shared preferences. onCreate applies the
 * chosen theme before the window is built. onPostCreate applies the chosen language, sets the
 * title and only then loads the preferences, so their texts come from the chosen locale. Home
 * path, language and theme share one change listener, which is also called once with each stored
 * value; the other preferences get click listeners. A directory picked on another screen comes
 * back through onActivityResult and goes to that same listener.
 */
package com.seldarex.unrar3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity{
	
	/**
	 * One listener shared by the home path, language and theme preferences, and also called
	 * directly when a picked directory comes back.
	 */
	Preference.OnPreferenceChangeListener changeListener = new PreferenceChangeListener(this);
	
	public static String getHomePath(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, falls back to the root of external storage.
        return prefs.getString("default_home_path", Environment.getExternalStorageDirectory().getAbsolutePath());
	}
	
	private void initPreferences(){
		addPreferencesFromResource(R.xml.pref_general);
		
		setupHomePathPreference(findPreference("default_home_path"));
		setupLanguagePreference(findPreference("default_language"));
		setupThemePreference(findPreference("simple_unrar_theme"));
		setupAboutPreference(findPreference("about_this_app"));
		setupRateAppPreference( findPreference("rate_this_app"));
		setupShareAppPreference(findPreference("share_this_app"));
		setupOtherAppPreference( findPreference("other_app")	);
	}
	
	public static void applyLanguage( Activity activity ){
		
		String lang = getLanguage(activity);
		
		Locale locale;
		// The stored code "default" keeps the device locale, "pt" is mapped to Brazilian
		// Portuguese, and any other code is used as a bare language, e.g. "de" gives Locale("de").
		if(lang.equals("default")){
			locale = Locale.getDefault();
		}
		else if(lang.equals("pt")){
			locale = new Locale("pt", "BR");
		}
		else{
			locale = new Locale(lang);
		}
		
		// Changes the locale of the base context's resources, so it must run before a screen loads
		// its strings or inflates its views for them to follow it.
		Resources res = activity.getBaseContext().getResources();
	    Configuration conf = res.getConfiguration();
	    conf.locale = locale;
	    res.updateConfiguration(conf, res.getDisplayMetrics());
	}
	
	public static String getLanguage( Context context ){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("default_language", "default");
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Set before super.onCreate so the window is created with the chosen theme.
		setTheme(getThemeResId(this));
		super.onCreate(savedInstanceState);
		
		SimpleUnrarApplication application = (SimpleUnrarApplication) getApplication();
	    application.getTracker(TrackerName.APP_TRACKER);
	}
	
	@Override
	protected void onPostCreate( Bundle savedInstanceState ) {
		super.onPostCreate(savedInstanceState);
		applyLanguage(this);
		// After applyLanguage, so the title is in the chosen language.
		setTitle(R.string.menu_settings);
		initPreferences();
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		
		// Request code 1 carries the picked directory in the "file_path" extra; any other result
		// is only passed on to the superclass.
		if( resultCode == RESULT_OK && requestCode == 1 ){
			String directory = data.getStringExtra("file_path");
			final Preference directoryPref = findPreference("default_home_path");
			// Called directly rather than through the preference, so the picked path gets the same
			// handling as an edited value.
			changeListener.onPreferenceChange(directoryPref, directory);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	final void shareApp(){
    	// Any failure while building or starting the chooser is printed and swallowed, so the
    	// settings screen stays open.
    	try{
			final Intent shareIntent = new Intent( Intent.ACTION_SEND );
			final String shareBody = getString(R.string.share_text, 
					"https://play.google.com/store/apps/details?id=" + getPackageName(), "market://details?id=" + getPackageName() );
			
			shareIntent.setType( "text/plain" );
			shareIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, getResources().getString( R.string.app_name ) );
			shareIntent.putExtra( android.content.Intent.EXTRA_TEXT, shareBody );
			
			startActivity( Intent.createChooser( shareIntent, getResources().getString( R.string.app_share_txt ) ) );
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
    }
	
	public static int getThemeResId( Context context ){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The list preference stores its index as a string, and a value that is not a number
		// throws NumberFormatException. Index 0 and any unmatched index keep the first theme; for
		// example "3" gives AppThemeDark and "7" gives CustomActionBarThemeTop.
		int index = Integer.parseInt(prefs.getString("simple_unrar_theme", "0"));
		int themeResId = R.style.CustomActionBarThemeTop;
		
		switch(index){
		case 1: themeResId = R.style.CustomActionBarThemeMid; break;
		case 2: themeResId = R.style.CustomActionBarThemeBot; break;
		case 3: themeResId = R.style.AppThemeDark; break;
		case 4: themeResId = R.style.AppThemeLight; break;
		}
		
		return themeResId;
	}
	
	private void setupThemePreference( Preference preference ) {
        preference.setOnPreferenceChangeListener(changeListener);
        
        // Calling the listener once with the stored value lets it act on the current setting
        // before any change is made; an empty string is passed when nothing is stored.
        changeListener.onPreferenceChange( preference,
				 PreferenceManager.getDefaultSharedPreferences(preference.getContext())
			     .getString(preference.getKey(), "") );
	}
	
	public void setupLanguagePreference( Preference preference ) {
		preference.setOnPreferenceChangeListener( changeListener );
		
		// Same start-up call as for the theme, but with "default" passed when no language is
		// stored.
		changeListener.onPreferenceChange( preference, 
				PreferenceManager.getDefaultSharedPreferences(this).getString("default_language", "default") );
		
		preference.setOnPreferenceClickListener( new PreferenceClickListener(this, preference) );
	}
	
	public void showLanguageDialog(final Preference preference ){
		// The dialog's choice index is matched against this array, so its order must stay in step
		// with the labels built below.
		String[] languageCodes = {"default", "de", "en", "es", "fr", "el", "it", "lv", "nl", "pl",
								"sk", "pt", "sv", "ru", "tr", "uk", "zh"};
		String[] languages = new String[languageCodes.length];
		
		languages[0] = "Default";
		
		String lang = getLanguage(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pref_title_default_language);
		
		// Stays -1, which leaves no item checked, when the stored code is not in the list; a
		// stored "fr", for example, is found at index 4.
		int selectedIndex = -1;
		if(lang.equals("default"))
			selectedIndex = 0;
		
		// Starts at 1 because entry 0 keeps its fixed "Default" label; each other code is named in
		// its own language by getDisplayName(locale).
		for(int i = 1; i < languageCodes.length; i++){
			if(selectedIndex == -1 && lang.equals(languageCodes[i]))
				selectedIndex = i;
			
			Locale locale = new Locale(languageCodes[i]);
			languages[i] = locale.getDisplayName(locale);
		}
		
		builder.setSingleChoiceItems(languages, selectedIndex, new ChoiceClickListener(this, preference, languageCodes));
		builder.show();
	}
	
	public void setupOtherAppPreference( Preference preference ) {
		preference.setOnPreferenceClickListener(new OtherAppClickListener(this));
	}
	
	public void setupRateAppPreference( Preference preference ) {
		preference.setOnPreferenceClickListener(new RateAppClickListener(this));
	}
	
	public void setupShareAppPreference( Preference preference ) {
		preference.setOnPreferenceClickListener( new SettingsActionListener(this) );
	}
	
	public void setupAboutPreference( Preference preference ) {
		preference.setOnPreferenceClickListener( new AboutClickListener( this ) );
	}
	
	public void setupHomePathPreference( Preference preference ) {
		preference.setOnPreferenceChangeListener( changeListener );
		
		// The stored path, or the external storage root when nothing is stored, is passed once to
		// the listener before the click listener is attached.
		changeListener.onPreferenceChange( preference, 
				 PreferenceManager.getDefaultSharedPreferences(preference.getContext())
			       .getString(preference.getKey(), Environment.getExternalStorageDirectory().getAbsolutePath()) );
		
		preference.setOnPreferenceClickListener( new PickDirectoryClickListener(this) );
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen to Google Analytics; paired with reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
