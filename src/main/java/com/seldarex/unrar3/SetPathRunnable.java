/*
 * When run, shows the owning list's password dialog with the stored message.
 */
package com.seldarex.unrar3;

class SetPathRunnable implements Runnable {

    final ArchiveBrowserList owner;
    final String errorMsg;

    SetPathRunnable(ArchiveBrowserList list, String currPath) {
        owner = list;
        errorMsg = currPath;
    }

    public void run() {
        owner.showPasswordDialog(errorMsg);
    }

}
