/*
 * Finds the progress fragment by its simple class name and hands it the cancelled flag and the
 * duration through showComplete; does nothing when the fragment is not attached.
 */
package com.seldarex.unrar3;

class FragmentFlagRunnable implements Runnable {
  final SimpleUnrarActivity activity;
  final boolean cancelled;
  final long duration;

  FragmentFlagRunnable(SimpleUnrarActivity activity, boolean cancelled, long duration) {
    this.activity = activity;
    this.cancelled = cancelled;
    this.duration = duration;
  }

  public void run() {
    ExtractProgressFragment fragment = (ExtractProgressFragment) activity
        .getSupportFragmentManager().findFragmentByTag(ExtractProgressFragment.class.getSimpleName());
    if (fragment != null) {
      fragment.showComplete(cancelled, duration);
    }
  }
}
