/*
 * Orders files for the search result list by name alone, ignoring case and not separating folders
 * from files.
 */
package com.seldarex.unrar3;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator for sorting file list items by name
 */
class NameComparator implements Comparator {
    final FileListAdapter adapter;

    NameComparator(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    public int compareNames(File file1, File file2) {
        return file1.getName().compareToIgnoreCase(file2.getName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be File objects; anything else fails the cast.
        return compareNames((File) o1, (File) o2);
    }
}
