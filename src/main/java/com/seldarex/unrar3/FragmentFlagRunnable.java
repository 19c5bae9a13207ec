package com.seldarex.unrar3;

/**
 * Runs on the UI thread to mark the progress fragment complete; it does nothing if the fragment,
 * looked up by its simple class name, is not attached.
 */
class FragmentFlagRunnable implements Runnable {
  final SimpleUnrarActivity activity;
  final boolean enabled;
  final long delay;

  FragmentFlagRunnable(SimpleUnrarActivity activity, boolean enabled, long delay) {
    this.activity = activity;
    this.enabled = enabled;
    this.delay = delay;
  }

  public void run() {
    ExtractProgressFragment fragment = (ExtractProgressFragment) activity
        .getSupportFragmentManager().findFragmentByTag(ExtractProgressFragment.class.getSimpleName());
    if (fragment != null) {
      fragment.showComplete(enabled, delay);
    }
  }
}
