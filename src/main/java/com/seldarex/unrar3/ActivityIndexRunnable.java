package com.seldarex.unrar3;

/**
 * Deferred task that passes a service action code to the activity.
 */
class ActivityIndexRunnable implements Runnable {
  final SimpleUnrarActivity activity;
  final int index;

  ActivityIndexRunnable(SimpleUnrarActivity activity, int index) {
    this.activity = activity;
    this.index = index;
  }

  public void run() {
    activity.handleServiceAction(index);
  }
}
