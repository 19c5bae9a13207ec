/*
 * Opens the file picker in folder-choosing mode, starting at the current home path, so the user
 * can pick a default directory.
 */
package com.seldarex.unrar3;

import android.content.Intent;
import android.preference.Preference;

/**
 * Preference click listener for picking a directory in settings
 */
class PickDirectoryClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    PickDirectoryClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference pref) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra("file_path", SettingsActivity.getHomePath(activity));
        intent.putExtra("pick_directory", 1);
        // Request code 1 identifies this pick when the result comes back to the settings activity.
        activity.startActivityForResult(intent, 1);
        return true;
    }
}
