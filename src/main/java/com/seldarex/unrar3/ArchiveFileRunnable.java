/*
 * Deferred task that hands one stored file to the activity's deleteFilesRecursively method when it
 * runs.
 */
package com.seldarex.unrar3;

import java.io.File;

class ArchiveFileRunnable implements Runnable {
  final SimpleUnrarActivity activity;
  final File file;

  ArchiveFileRunnable(SimpleUnrarActivity activity, File file) {
    this.activity = activity;
    this.file = file;
  }

  public void run() {
    activity.deleteFilesRecursively(file);
  }
}
