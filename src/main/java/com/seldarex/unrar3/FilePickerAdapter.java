/*
 * Array adapter for the file picker list that draws each File as a row with an icon, its name and,
 * for files, a formatted size. The first entry may be a marker File named "|^" that stands for the
 * parent folder and is drawn as ".." with an up icon. Rows are recycled through a
 * FilePickerViewHolder kept in the row tag.
 */
package com.seldarex.unrar3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Adapter for the file picker ListView
 */
public class FilePickerAdapter extends ArrayAdapter {
    /**
     * The same list handed to the superclass, kept here so getView can read items as File objects.
     */
    private List items;

    public FilePickerAdapter(Context context, List items) {
        // android.R.id.text1 is only the superclass's default text view id; getView here does all
        // binding itself.
        super(context, R.layout.file_picker_list_item, android.R.id.text1, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        FilePickerViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.file_picker_list_item, parent, false);
            viewHolder = new FilePickerViewHolder(this);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.file_picker_image);
            viewHolder.name = (TextView) rowView.findViewById(R.id.file_picker_text);
            viewHolder.size = (TextView) rowView.findViewById(R.id.file_picker_size);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (FilePickerViewHolder) rowView.getTag();
        }

        File file = (File) items.get(position);
        // The marker counts only at position 0; a "|^" name further down is drawn as an ordinary
        // entry.
        if (position == 0 && file.getName().equals("|^")) {
            viewHolder.size.setVisibility(View.GONE);
            viewHolder.name.setText("..");
            viewHolder.icon.setImageResource(R.drawable.up);
        } else {
            viewHolder.name.setText(file.getName());
            if (file.isFile()) {
                // Case-sensitive suffix tests pick the icon, so "a.ZIP" shows the unknown icon.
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
                // Folders and other non-files hide the size field, since a recycled row may have
                // shown a size before.
                viewHolder.icon.setImageResource(R.drawable.folder);
                viewHolder.size.setVisibility(View.GONE);
            }
        }

        return rowView;
    }
}
