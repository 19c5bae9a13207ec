/*
 * Shows the stored message as a short toast, with the owning list as the context.
 */
package com.seldarex.unrar3;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {

    final ArchiveBrowserList owner;
    final String errorMsg;

    ShowToastRunnable(ArchiveBrowserList list, String currPath) {
        owner = list;
        errorMsg = currPath;
    }

    public void run() {
        Toast.makeText(owner, errorMsg, Toast.LENGTH_SHORT).show();
    }

}
