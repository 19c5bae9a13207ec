/*
 * Opens the about screen when a settings entry is tapped, starting AboutActivity from the owning
 * settings activity.
 */
package com.seldarex.unrar3;

import android.content.Intent;
import android.preference.Preference;

/**
 * Preference click listener that opens the about screen
 */
class AboutClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    AboutClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true marks the click as handled, so the preference runs no default action of its
     * own.
     */
    public boolean onPreferenceClick(Preference pref) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
        return true;
    }
}
