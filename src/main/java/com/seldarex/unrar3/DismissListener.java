/*
 * Click handler that only closes the given dialog. It sets no answer on the archive and does not
 * touch the list.
 */
package com.seldarex.unrar3;

import android.app.Dialog;
import android.view.View;

class DismissListener implements View.OnClickListener {

    final ArchiveBrowserList owner;
    final Dialog dialog;

    DismissListener(ArchiveBrowserList list, Dialog dataGathererDialog) {
        owner = list;
        dialog = dataGathererDialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
