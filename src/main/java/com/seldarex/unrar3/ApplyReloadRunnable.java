/*
 * The UI-thread step of a reload, which passes the entries the reload just listed into the list's
 * adapter.
 */
package com.seldarex.unrar3;

class ApplyReloadRunnable implements Runnable {
    final ReloadListRunnable owner;

    ApplyReloadRunnable(ReloadListRunnable reloadListRunnable) {
        owner = reloadListRunnable;
    }

    public void run() {
        owner.owner.adapter.setEntries(owner.owner.pathHistory);
    }
}
