/*
 * Lists recent extraction records, each a RecentItem, showing its name, destination, icon and a
 * status line. setItems swaps in a new list and refreshes; getView recycles rows through a
 * RecentViewHolder kept in the row tag and joins status text and date.
 */
package com.seldarex.unrar3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount works before setItems is called; must contain only RecentItem
     * objects.
     */
    private List items;

    public RecentAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    /**
     * Maps a status code to display text: 1 gives the success title in parentheses, 2 the failure
     * text, 3 the cancelled text, and any other code "Unknown".
     */
    public String getStatusText(int iStatus) {
        String str = "Unknown";
        switch (iStatus) {
            case 1:
                str = "(" + context.getString(R.string.success_msg_title) + ")";
                break;

            case 2:
                str = context.getString(R.string.failed_or_error);
                break;

            case 3:
                str = context.getString(R.string.canceled_str);
                break;
        }
        return str;
    }

    public void setItems(List items) {
        // Keeps the caller's list object itself rather than a copy.
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        RecentViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.recent_list_item, parent, false);
            viewHolder = new RecentViewHolder(this);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.recent_list_icon);
            viewHolder.heading = (TextView) rowView.findViewById(R.id.recent_list_heading);
            viewHolder.destination = (TextView) rowView.findViewById(R.id.recent_list_dst);
            viewHolder.status = (TextView) rowView.findViewById(R.id.recent_list_status);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (RecentViewHolder) rowView.getTag();
        }

        RecentItem item = (RecentItem) items.get(position);
        viewHolder.heading.setText(item.getName());
        viewHolder.destination.setText(item.getDestination());
        viewHolder.icon.setImageResource(item.getIconRes());
        // Example: status 3 gives the cancelled text, then " | ", then the formatted date.
        viewHolder.status.setText(getStatusText(item.getStatus()) + " | " + item.getDate());

        return rowView;
    }
}
