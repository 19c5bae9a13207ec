/*
 * Runnable that makes the activity show its archive info fragment for a given archive path and
 * destination path.
 */
package com.seldarex.unrar3;

class PathActionRunnable implements Runnable {
  final SimpleUnrarActivity activity;
  final String path;
  final String destPath;

  PathActionRunnable(SimpleUnrarActivity activity, String path, String destPath) {
    this.activity = activity;
    this.path = path;
    this.destPath = destPath;
  }

  public void run() {
    activity.showArchiveInfoFragment(path, destPath);
  }
}
