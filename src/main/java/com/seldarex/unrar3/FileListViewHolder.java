/*
 * Caches the icon, name and size views of one file list row so recycled rows skip view lookups.
 */
package com.seldarex.unrar3;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for FileListAdapter list items
 */
class FileListViewHolder {
    final FileListAdapter adapter;
    public ImageView icon;
    public TextView name;
    public TextView size;

    FileListViewHolder(FileListAdapter adapter) {
        this.adapter = adapter;
    }
}
