/*
 * Closes the dialog it was built with whenever the view it is attached to is clicked.
 */
package com.seldarex.unrar3;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener for dismissing a dialog
 */
class DismissDialogListener implements View.OnClickListener {
    final FilePickerActivity activity;
    final Dialog dialog;

    DismissDialogListener(FilePickerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }
}
