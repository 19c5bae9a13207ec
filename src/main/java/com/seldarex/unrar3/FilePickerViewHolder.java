/*
 * Caches the icon, name and size views of one file picker row so recycled rows skip repeated view
 * lookups.
 */
package com.seldarex.unrar3;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for FilePickerAdapter list items
 */
class FilePickerViewHolder {
    final FilePickerAdapter adapter;
    public ImageView icon;
    public TextView name;
    public TextView size;

    FilePickerViewHolder(FilePickerAdapter adapter) {
        this.adapter = adapter;
    }
}
