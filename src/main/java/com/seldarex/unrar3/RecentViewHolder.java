/*
 * Caches the icon, heading, destination and status views of one recent list row for reuse.
 */
package com.seldarex.unrar3;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for RecentAdapter list items
 */
class RecentViewHolder {
    final RecentAdapter adapter;
    public TextView status;
    public TextView destination;
    public ImageView icon;
    public TextView heading;

    RecentViewHolder(RecentAdapter adapter) {
        this.adapter = adapter;
    }
}
