/*
 * Runs on the UI thread after a background load and gives the owning list's newly listed entries
 * to its adapter.
 */
package com.seldarex.unrar3;

class ApplyLoadedRunnable implements Runnable {
    final LoadArchiveRunnable owner;

    ApplyLoadedRunnable(LoadArchiveRunnable loadArchiveRunnable) {
        owner = loadArchiveRunnable;
    }

    public void run() {
        owner.owner.adapter.setEntries(owner.owner.pathHistory);
    }
}
