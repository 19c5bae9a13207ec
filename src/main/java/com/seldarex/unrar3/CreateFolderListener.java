/*
 * Handles the confirm button of a create-folder dialog: hides the soft keyboard, tries to create
 * the typed folder under the picker's current directory, and switches the dialog from its input
 * field to a message. The listener changes views that belong to the dialog, so it must be built
 * with the same dialog, input, message and button views shown there. Only a successful create
 * refreshes the picker list and relabels the confirm button.
 */
package com.seldarex.unrar3;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

/**
 * Listener for create folder button (handles different states)
 */
class CreateFolderListener implements View.OnClickListener {
    final FilePickerActivity picker;
    final EditText nameInput;
    final Dialog dialog;
    final TextView messageView;
    final Button hideButton;
    final Button okButton;

    CreateFolderListener(FilePickerActivity activity, EditText nameInput, Dialog dialog, TextView messageView, Button hideButton, Button okButton) {
        this.picker = activity;
        this.nameInput = nameInput;
        this.dialog = dialog;
        this.messageView = messageView;
        this.hideButton = hideButton;
        this.okButton = okButton;
    }

    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) picker.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hiding the keyboard first keeps it from covering the result message.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Leading and trailing spaces are trimmed, so "  docs " and "docs" name the same folder.
        File newFolder = new File(picker.currentDir, nameInput.getText().toString().trim());
        // Check if the name we entered exists
        if (!newFolder.exists()) {
            // Check for success of creating folder
            if (newFolder.mkdir()) {
                dialog.setTitle(R.string.success_msg_title);
                messageView.setText(picker.getString(R.string.success_msg_mkdir));
                nameInput.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                hideButton.setVisibility(View.INVISIBLE);
                // Only this branch relabels the confirm button; on either error it keeps its text.
                okButton.setText(picker.getString(R.string.ok_button));
                // Reloads the picker so the new folder shows up in the list.
                picker.refreshList();
            }
            else {
                dialog.setTitle(R.string.error_txt);
                messageView.setText(picker.getString(R.string.error_msg_mkdir));
                nameInput.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                hideButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // A file or folder that already has this name counts as existing, so nothing is
            // created.
            dialog.setTitle(R.string.error_txt);
            messageView.setText(picker.getString(R.string.error_msg_dir_exists));
            nameInput.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            hideButton.setVisibility(View.INVISIBLE);
        }
    }
}
