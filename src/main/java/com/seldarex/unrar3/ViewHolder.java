/*
 * Holds references to one list row's icon, checkbox, name and size views, plus the adapter the row
 * belongs to.
 */
package com.seldarex.unrar3;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public ImageView iconView;
    public CheckBox checkBox;
    public TextView nameView, sizeView;

    final ArchiveBrowserAdapter owner;

    ViewHolder(ArchiveBrowserAdapter adapter) {
        owner = adapter;
    }

}
