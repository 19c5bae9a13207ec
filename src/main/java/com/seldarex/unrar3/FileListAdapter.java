/*
 * List adapter holding files found by a search, kept sorted by name. addFile inserts one file,
 * re-sorts the whole list ignoring case and notifies the list; clear empties it. getView recycles
 * row views through a FileListViewHolder stored in the row tag and picks an icon from the file
 * suffix.
 */
package com.seldarex.unrar3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for the file list (sorted by name)
 */
public class FileListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds File objects only; getFile and getView cast each element to File.
     */
    private List files;

    public FileListAdapter(Context context) {
        this.context = context;
        files = new ArrayList();
    }

    public File getFile(int position) {
        return (File) files.get(position);
    }

    public void clear() {
        files.clear();
        notifyDataSetChanged();
    }

    /**
     * Synchronized so concurrent adds cannot interleave the add and the sort; each call sorts the
     * full list, so n adds cost n sorts.
     */
    public synchronized void addFile(File file) {
        files.add(file);
        // Sorting by name alone orders "b.rar" and "A.zip" as "A.zip", "b.rar", ignoring case and
        // not grouping folders.
        Collections.sort(files, new NameComparator(this));
        notifyDataSetChanged();
    }

    public int getCount() {
        return files.size();
    }

    public Object getItem(int position) {
        return getFile(position);
    }

    public long getItemId(int position) {
        // The position serves as the id, so an id can point at a different file after a re-sort.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        FileListViewHolder viewHolder;

        // A null view means no recycled row: inflate one and cache its child views in the tag so
        // later calls skip findViewById.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.file_picker_list_item, parent, false);
            viewHolder = new FileListViewHolder(this);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.file_picker_image);
            viewHolder.name = (TextView) rowView.findViewById(R.id.file_picker_text);
            viewHolder.size = (TextView) rowView.findViewById(R.id.file_picker_size);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (FileListViewHolder) rowView.getTag();
        }
        File file = (File) files.get(position);
        viewHolder.name.setText(file.getName());
        if (file.isFile()) {
            // Suffix checks are case-sensitive, so "X.RAR" gets the unknown icon.
            if (file.getName().endsWith(".rar")) {
                viewHolder.icon.setImageResource(R.drawable.file);
            } else if (file.getName().endsWith(".zip")) {
                viewHolder.icon.setImageResource(R.drawable.icon_zip);
            } else {
                viewHolder.icon.setImageResource(R.drawable.file_unknown);
            }
            viewHolder.size.setVisibility(View.VISIBLE);
            viewHolder.size.setText(FormatUtils.formatSize(file.length()));
        } else {
            // Entries that are not regular files, such as folders, get the folder icon and no
            // size.
            viewHolder.icon.setImageResource(R.drawable.folder);
            viewHolder.size.setVisibility(View.GONE);
        }
        return rowView;
    }
}
