/*
 * Hides the list's progress bar when run, and does nothing if the bar is not set.
 */
package com.seldarex.unrar3;

import android.view.View;

class HideProgressRunnable implements Runnable {

    final ArchiveBrowserList owner;

    HideProgressRunnable(ArchiveBrowserList list) {
        owner = list;
    }

    public void run() {
        if (owner.progressBar != null) {
            owner.progressBar.setVisibility(View.GONE);
        }
    }
}
