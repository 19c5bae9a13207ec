/*
 * Dialog button handler that requests write access to external storage with request code 35, which
 * UnrarFragment.onRequestPermissionsResult turns into starting the extraction.
 */
package com.seldarex.unrar3;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionOkListener implements DialogInterface.OnClickListener {
  final UnrarFragment fragment;

  PermissionOkListener(UnrarFragment fragment) {
    this.fragment = fragment;
  }

  public void onClick(DialogInterface dialog, int which) {
    ActivityCompat.requestPermissions(fragment.activity,
        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
        35);
  }
}
