/*
 * Dialog click listener whose onClick does nothing, leaving the dialog's own handling of the click
 * unchanged.
 */
package com.seldarex.unrar3;

import android.content.DialogInterface;

/**
 * No-op dialog click listener
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
    final RecentActivity activity;

    NoOpClickListener(RecentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
