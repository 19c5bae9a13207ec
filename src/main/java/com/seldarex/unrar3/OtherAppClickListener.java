package com.seldarex.unrar3;

import android.preference.Preference;

/**
 * Preference click listener that opens the file manager app's store page
 */
class OtherAppClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    OtherAppClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true tells the preference framework that the click was handled.
     */
    public boolean onPreferenceClick(Preference pref) {
        RateAppClickListener.openStorePage(activity, "com.seldarex.arcfilemanager");
        return true;
    }
}
