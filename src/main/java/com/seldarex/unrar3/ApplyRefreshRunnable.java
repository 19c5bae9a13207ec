/*
 * Runs on the UI thread after a background refresh and passes the owning list's new entries into
 * the adapter.
 */
package com.seldarex.unrar3;

class ApplyRefreshRunnable implements Runnable {
    final RefreshListRunnable owner;

    ApplyRefreshRunnable(RefreshListRunnable refreshListRunnable) {
        owner = refreshListRunnable;
    }

    public void run() {
        owner.owner.adapter.setEntries(owner.owner.pathHistory);
    }
}
