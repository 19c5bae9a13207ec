/*
 * Looks up the progress fragment by its simple class name and passes it the entry through
 * updateTotalProgress; nothing happens when no such fragment is attached.
 */
package com.seldarex.unrar3;

class FragmentEntryRunnable implements Runnable {
  final SimpleUnrarActivity activity;
  final ArchiveEntry entry;

  FragmentEntryRunnable(SimpleUnrarActivity activity, ArchiveEntry entry) {
    this.activity = activity;
    this.entry = entry;
  }

  public void run() {
    ExtractProgressFragment fragment = (ExtractProgressFragment) activity.getSupportFragmentManager().findFragmentByTag(
        ExtractProgressFragment.class.getSimpleName());
    if (fragment != null) {
      fragment.updateTotalProgress(entry);
    }
  }
}
