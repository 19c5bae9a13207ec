/*
 * Lists the current path again on a background thread, then posts ApplyRefreshRunnable to put the
 * result into the adapter.
 */
package com.seldarex.unrar3;

class RefreshListRunnable implements Runnable {

    final ArchiveBrowserList owner;

    RefreshListRunnable(ArchiveBrowserList list) {
        owner = list;
    }

    public void run() {
        owner.pathHistory = owner.archive.listEntries(owner.currentPath);
        owner.runOnUiThread(new ApplyRefreshRunnable(this));
    }

}
