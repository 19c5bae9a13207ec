/*
 * Lists the entries at the list's current path off the UI thread. It then detaches the archive's
 * progress listener and posts ApplyLoadedRunnable to show the entries.
 */
package com.seldarex.unrar3;

class LoadArchiveRunnable implements Runnable {

    final ArchiveBrowserList owner;

    LoadArchiveRunnable(ArchiveBrowserList list) {
        owner = list;
    }

    public void run() {
        owner.pathHistory = owner.archive.listEntries(owner.currentPath);
        owner.archive.setProgressListener(null);
        owner.runOnUiThread(new ApplyLoadedRunnable(this));
    }

}
