package com.seldarex.unrar3;

/**
 * Adds per-entry flags for whether the entry is selected or skipped.
 */
public class FileInfoFlags extends FileInfo {
    public boolean selected;
    public boolean skipped;
}
