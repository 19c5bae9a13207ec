package com.seldarex.unrar3;

import android.content.DialogInterface;

/**
 * Yes button of the "file manager not installed" dialog: opens that app's store page.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
    final RecentActivity activity;

    PositiveClickListener(RecentActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the same package as the settings' file manager entry. The value of which is not
     * checked.
     */
    public void onClick(DialogInterface dialog, int which) {
        RateAppClickListener.openStorePage(activity, "com.seldarex.arcfilemanager");
    }
}
