/*
 * The background half of a reload. It lists the entries at the current path and posts
 * ApplyReloadRunnable to the UI thread.
 */
package com.seldarex.unrar3;

class ReloadListRunnable implements Runnable {

    final ArchiveBrowserList owner;

    ReloadListRunnable(ArchiveBrowserList list) {
        owner = list;
    }

    public void run() {
        owner.pathHistory = owner.archive.listEntries(owner.currentPath);
        owner.runOnUiThread(new ApplyReloadRunnable(this));
    }

}
