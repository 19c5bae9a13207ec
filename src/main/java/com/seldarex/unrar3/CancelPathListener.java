/*
 * Handles the password dialog's cancel button. It stores an empty password answer, marks the
 * archive cancelled and then closes the dialog.
 */
package com.seldarex.unrar3;

import android.app.Dialog;
import android.view.View;

class CancelPathListener implements View.OnClickListener {

	final ArchiveBrowserList owner;
	final Dialog dialog;

	CancelPathListener(ArchiveBrowserList list, Dialog dataGathererDialog) {
		owner = list;
		dialog = dataGathererDialog;
	}

	public void onClick(View v) {
		owner.archive.setPasswordAnswer("");
		owner.archive.setCancelled(true);
		dialog.dismiss();
	}
}
