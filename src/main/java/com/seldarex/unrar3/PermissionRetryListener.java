/*
 * Dialog retry handler that asks again for external-storage write access using code 35, so a grant
 * arrives in UnrarFragment.onRequestPermissionsResult and starts extraction.
 */
package com.seldarex.unrar3;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionRetryListener implements DialogInterface.OnClickListener {
  final UnrarFragment fragment;

  PermissionRetryListener(UnrarFragment fragment) {
    this.fragment = fragment;
  }

  public void onClick(DialogInterface di, int which) {
    ActivityCompat.requestPermissions(fragment.activity,
        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
        35);
  }
}
