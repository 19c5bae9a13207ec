/*
 * Updates a preference's summary to show its new value and, for the home path and language keys,
 * writes the value to the default shared preferences itself.
 */
package com.seldarex.unrar3;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Preference change listener for all app settings
 */
class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    PreferenceChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceChange(Preference pref, Object newValue) {
        String str = newValue.toString();
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            int index = listPref.findIndexOfValue(str);
            // The summary shows the human label for the stored value; a value not in the list
            // gives index -1 and clears the summary.
            pref.setSummary(index >= 0 ? listPref.getEntries()[index] : null);
        } else if (pref.getKey().equals("default_home_path")) {
            // commit writes synchronously, so the value is stored before the summary updates and
            // before any restart that follows.
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit().putString(pref.getKey(), str).commit();
            pref.setSummary(str);
        } else if (pref.getKey().equals("default_language")) {
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit().putString(pref.getKey(), str).commit();
            // "default" shows a fixed label; any other value is read as a language code and shown
            // as that language's name in that same language.
            if (str.equals("default")) {
                Locale.getDefault();
                pref.setSummary("Default");
            } else {
                Locale locale = new Locale(str);
                pref.setSummary(locale.getDisplayName(locale));
            }
        } else {
            pref.setSummary(str);
        }
        // Returning true lets the framework also store the new value for the preference.
        return true;
    }
}
