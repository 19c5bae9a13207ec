package com.seldarex.unrar3;

/**
 * Pushes the current file name and percent to the progress fragment, if one is attached under its
 * simple class name.
 */
class FragmentNameRunnable implements Runnable {
  final SimpleUnrarActivity activity;
  final String fileName;
  final int percent;

  FragmentNameRunnable(SimpleUnrarActivity activity, String fileName, int percent) {
    this.activity = activity;
    this.fileName = fileName;
    this.percent = percent;
  }

  public void run() {
    ExtractProgressFragment fragment = (ExtractProgressFragment) activity.getSupportFragmentManager().findFragmentByTag(
        ExtractProgressFragment.class.getSimpleName());
    if (fragment != null) {
      fragment.setCurrentFile(fileName, percent);
    }
  }
}
