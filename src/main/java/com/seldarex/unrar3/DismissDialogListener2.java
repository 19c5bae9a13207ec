/*
 * Dialog button listener that holds the progress fragment but does nothing when clicked; the
 * dialog closes itself on any button press.
 */
package com.seldarex.unrar3;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final ExtractProgressFragment owner;

    DismissDialogListener2(ExtractProgressFragment fragment){
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
