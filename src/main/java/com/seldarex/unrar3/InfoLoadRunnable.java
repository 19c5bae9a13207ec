/*
 * Reads archive data on a worker thread and, when data exists and the fragment still has an
 * activity, posts it to InfoDisplayRunnable.
 */
package com.seldarex.unrar3;

class InfoLoadRunnable implements Runnable {
  final UnrarFragment fragment;

  InfoLoadRunnable(UnrarFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
    RarFileInfo info = (RarFileInfo) fragment.archive.getData();
    if (fragment.activity != null && info != null) {
      fragment.activity.runOnUiThread(new InfoDisplayRunnable(this, info));
    }
  }
}
