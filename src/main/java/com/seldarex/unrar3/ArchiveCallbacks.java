package com.seldarex.unrar3;

/**
 * Callbacks for archive work: progress, entries, renames, completion and errors.
 */
public interface ArchiveCallbacks {
    void onProgress(int percent);

    void onEntry(ArchiveEntry entry);

    void onFileFound(String path, int med);

    void onFileRenamed(String oldPath, String newPath);

    void onComplete(boolean ok, long elapsedTime);

    void onError(String message, int code);
}
