/*
 * Filter for file search that passes every directory so the scan can recurse, plus files ending
 * with the given extension or with ".zip".
 */
package com.seldarex.unrar3;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter for the search fragment (filters by extension)
 */
class SearchFilter implements FilenameFilter {
    final SearchFragment fragment;
    private String extension;

    public SearchFilter(SearchFragment fragment, String extension) {
        this.fragment = fragment;
        this.extension = extension;
    }

    public boolean accept(File dir, String filename) {
        File file = new File(dir, filename);
        if (file.isDirectory()) {
            return true;
        }
        // A null extension rejects every file, ".zip" included, while still passing directories.
        if (extension != null) {
            if (filename.endsWith(extension) || filename.endsWith(".zip")) {
                return true;
            }
            return false;
        }
        return false;
    }
}
