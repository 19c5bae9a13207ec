/*
 * Runs the settings activity's share-app action when the preference is tapped and reports the
 * click as handled.
 */
package com.seldarex.unrar3;

import android.preference.Preference;

/**
 * Preference click listener that triggers sharing the app
 */
class SettingsActionListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    SettingsActionListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference pref) {
        activity.shareApp();
        return true;
    }
}
