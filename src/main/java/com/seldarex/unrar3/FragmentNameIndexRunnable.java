package com.seldarex.unrar3;

/**
 * Reports an error name and index to the progress fragment, if one is attached.
 */
class FragmentNameIndexRunnable implements Runnable {
  final SimpleUnrarActivity activity;
  final String name;
  final int index;

  FragmentNameIndexRunnable(SimpleUnrarActivity activity, String name, int index) {
    this.activity = activity;
    this.name = name;
    this.index = index;
  }

  public void run() {
    ExtractProgressFragment fragment = (ExtractProgressFragment) activity
        .getSupportFragmentManager().findFragmentByTag(ExtractProgressFragment.class.getSimpleName());
    if (fragment != null) {
      fragment.setError(name, index);
    }
  }
}
