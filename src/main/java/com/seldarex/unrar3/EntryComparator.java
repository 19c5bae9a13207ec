/*
 * Sorts entries for the browser adapter. The untyped Comparator call is passed to a typed
 * comparison of FileInfoFlags.
 */
package com.seldarex.unrar3;

import java.util.Comparator;

class EntryComparator implements Comparator {

    final ArchiveBrowserAdapter owner;

    EntryComparator(ArchiveBrowserAdapter adapter) {
        owner = adapter;
    }

    /**
     * Folders sort before files, then by name ignoring case. For example, a folder "b" precedes a
     * file "A.txt".
     */
    public int compareEntries(FileInfoFlags entry1, FileInfoFlags entry2) {
        int retCode;
        // The same reference counts as equal before any field is read.
        if (entry1 == entry2) {
            retCode = 0;
        } else {
            if (entry1.directory && !entry2.directory) {
                retCode = -1;
            } else {
                if (!entry1.directory && entry2.directory) {
                    retCode = 1;
                } else {
                    retCode = entry1.name.compareToIgnoreCase(entry2.name);
                }
            }
        }
        return retCode;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // The casts throw ClassCastException if the sorted collection holds anything other than
        // FileInfoFlags.
        return compareEntries((FileInfoFlags) obj1, (FileInfoFlags) obj2);
    }

}
