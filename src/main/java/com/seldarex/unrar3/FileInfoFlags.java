package com.seldarex.unrar3;

/**
 * Adds per-entry flags for whether the entry is a folder and whether its box is checked.
 */
public class FileInfoFlags extends FileInfo {
    public boolean directory;
    public boolean checked;
}
