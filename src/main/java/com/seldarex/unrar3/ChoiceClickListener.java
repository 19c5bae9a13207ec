/*
 * Applies a language picked from a dialog: the chosen index is mapped into values, passed to the
 * settings change listener, and the main screen is restarted.
 */
package com.seldarex.unrar3;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;

/**
 * Selection listener for language choice in settings
 */
class ChoiceClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;
    final Preference preference;
    final String[] values;

    ChoiceClickListener(SettingsActivity activity, Preference preference, String[] values) {
        this.activity = activity;
        this.preference = preference;
        this.values = values;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into values, so the dialog items and values must line up one
        // to one.
        activity.changeListener.onPreferenceChange(preference, values[which]);
        dialog.dismiss();
        Intent intent = new Intent(activity, SimpleUnrarActivity.class);
        // CLEAR_TOP removes activities above an existing SimpleUnrarActivity, so settings closes
        // and the main screen comes back.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
