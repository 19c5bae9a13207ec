/*
 * Handles the password dialog's OK button. It passes the typed text to the archive as the password
 * answer and closes the dialog.
 */
package com.seldarex.unrar3;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class ConfirmPathListener implements View.OnClickListener {

    final ArchiveBrowserList owner;
    final EditText editText;
    final Dialog dialog;

    ConfirmPathListener(ArchiveBrowserList list, EditText edit, Dialog dataGathererDialog) {
        owner = list;
        editText = edit;
        dialog = dataGathererDialog;
    }

    public void onClick(View v) {
        String comment = editText.getText().toString();
        // An empty field sets no answer and leaves the dialog open, so the user must type
        // something or cancel.
        if ((comment != null) && (comment.length() != 0)) {
            owner.archive.setPasswordAnswer(comment);
            dialog.dismiss();
        }
    }
}
