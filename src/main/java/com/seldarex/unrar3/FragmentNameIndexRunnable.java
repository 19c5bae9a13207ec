package com.seldarex.unrar3;

/**
 * Reports an error message and the error count to the progress fragment, if one is attached.
 */
class FragmentNameIndexRunnable implements Runnable {
  final SimpleUnrarActivity activity;
  final String message;
  final int errorCount;

  FragmentNameIndexRunnable(SimpleUnrarActivity activity, String message, int errorCount) {
    this.activity = activity;
    this.message = message;
    this.errorCount = errorCount;
  }

  public void run() {
    ExtractProgressFragment fragment = (ExtractProgressFragment) activity
        .getSupportFragmentManager().findFragmentByTag(ExtractProgressFragment.class.getSimpleName());
    if (fragment != null) {
      fragment.setError(message, errorCount);
    }
  }
}
