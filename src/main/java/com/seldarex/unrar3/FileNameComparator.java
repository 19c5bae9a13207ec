/*
 * Orders files for the picker with directories before regular files, then by name ignoring case.
 */
package com.seldarex.unrar3;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator for sorting files by name (directories first)
 */
class FileNameComparator implements Comparator {
    final FilePickerActivity activity;

    FileNameComparator(FilePickerActivity activity) {
        this.activity = activity;
    }

    public int compareFiles(File file1, File file2) {
        // The same object compares equal straight away.
        if (file1 == file2)
            return 0;
        // Example: folder "zeta" against file "alpha" returns -1, so the folder still comes first.
        if (file1.isDirectory() && file2.isFile())
            return -1;
        if (file1.isFile() && file2.isDirectory())
            return 1;
        // Two folders, two files, or entries that are neither fall through to a case-insensitive
        // name compare.
        return file1.getName().compareToIgnoreCase(file2.getName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }
}
