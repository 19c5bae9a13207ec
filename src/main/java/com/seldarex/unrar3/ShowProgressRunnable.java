/*
 * Makes the list's progress bar visible when run, and skips the step if no bar is set.
 */
package com.seldarex.unrar3;

import android.view.View;

class ShowProgressRunnable implements Runnable {

    final ArchiveBrowserList owner;

    ShowProgressRunnable(ArchiveBrowserList list) {
        owner = list;
    }

    public void run() {
        if (owner.progressBar != null) {
            owner.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
