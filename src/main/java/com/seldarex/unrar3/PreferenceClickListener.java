/*
 * Opens the language chooser for the preference given at construction whenever this listener's
 * preference is clicked; the clicked preference argument is not used.
 */
package com.seldarex.unrar3;

import android.preference.Preference;

/**
 * Preference click listener for language selection
 */
class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;
    final Preference preference;

    PreferenceClickListener(SettingsActivity activity, Preference preference) {
        this.activity = activity;
        this.preference = preference;
    }

    public boolean onPreferenceClick(Preference pref) {
        activity.showLanguageDialog(preference);
        return true;
    }
}
