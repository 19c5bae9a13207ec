/*
 * Requests read access to external storage for the file picker when a dialog button is clicked.
 */
package com.seldarex.unrar3;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * Listener for storage permission request button
 */
class StoragePermissionListener implements android.content.DialogInterface.OnClickListener {
    final FilePickerActivity activity;

    StoragePermissionListener(FilePickerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The answer arrives in the activity's permission result callback with request code 145.
        ActivityCompat.requestPermissions(activity, new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, 145);
    }
}
