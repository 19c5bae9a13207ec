/*
 * One recent-history record: derives the display name and icon from the archive path and formats
 * the timestamp once, when built.
 */
package com.seldarex.unrar3;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecentItem {
    private String path;
    private int kind;
    private String name;
    private int iconRes;
    private String destination;
    private int status;
    private String date;

    public RecentItem(int kind, String path, String destination, int status, long date) {
        this.path = path;
        this.kind = kind;
        // The name is the text after the last '/'; with no slash lastIndexOf gives -1, so the
        // whole path is kept.
        this.name = path.substring(path.lastIndexOf('/') + 1);
        // These suffix checks ignore case, so "A.RAR" gets the rar icon.
        if (this.name.toLowerCase().endsWith(".zip")) {
            this.iconRes = R.drawable.icon_zip;
        } else if (this.name.toLowerCase().endsWith(".rar")) {
            this.iconRes = R.drawable.file;
        } else {
            this.iconRes = R.drawable.file_unknown;
        }
        this.destination = destination;
        this.status = status;
        this.date = formatDate(date);
    }

    private String formatDate(long date) {
        Date d = new Date(date);
        // Formats milliseconds since the epoch in the default locale and time zone: day, short
        // month name, year, then hours and minutes.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        return format.format(d);
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getDestination() {
        return destination;
    }

    public int getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }
}
