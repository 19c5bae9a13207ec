/*
 * Filename filter for the file picker that keeps every directory, so browsing can descend, and
 * files whose names end with one of the given suffixes.
 */
package com.seldarex.unrar3;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter that accepts directories and files with specific extensions
 */
class ExtensionFilter implements FilenameFilter {
    final FilePickerActivity activity;
    private String[] extensions;

    public ExtensionFilter(FilePickerActivity activity, String[] exts) {
        this.activity = activity;
        this.extensions = exts;
    }

    public boolean accept(File dir, String filename) {
        File file = new File(dir, filename);
        if (file.isDirectory()) {
            return true;
        } else {
            // A null or empty suffix list hides all files while still listing folders.
            if (extensions == null || extensions.length <= 0) {
                return false;
            } else {
                for (int i = 0; i < extensions.length; ++i) {
                    // Matching is a case-sensitive suffix test: with ".rar" given, "a.rar" passes
                    // but "a.RAR" does not.
                    if (filename.endsWith(extensions[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
