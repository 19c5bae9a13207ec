package com.seldarex.unrar3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Preference click listener that opens this app's store page
 */
class RateAppClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    RateAppClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the store app's page for a package, or the store web page when no store app answers.
     */
    static void openStorePage(Context context, String appPackageName) {
        try {
            // The market scheme is handled by an installed store app.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            // Used when no app handles the market URI, so a browser shows the same page.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public boolean onPreferenceClick(Preference pref) {
        // This app's own package name, as installed.
        openStorePage(activity, activity.getPackageName());
        return true;
    }
}
