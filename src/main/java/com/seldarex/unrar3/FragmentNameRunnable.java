package com.seldarex.unrar3;

/**
 * Pushes the current file name and position to the progress fragment, if one is attached under its
 * simple class name.
 */
class FragmentNameRunnable implements Runnable {
  final SimpleUnrarActivity activity;
  final String name;
  final int position;

  FragmentNameRunnable(SimpleUnrarActivity activity, String name, int position) {
    this.activity = activity;
    this.name = name;
    this.position = position;
  }

  public void run() {
    ExtractProgressFragment fragment = (ExtractProgressFragment) activity.getSupportFragmentManager().findFragmentByTag(
        ExtractProgressFragment.class.getSimpleName());
    if (fragment != null) {
      fragment.setCurrentFile(name, position);
    }
  }
}
