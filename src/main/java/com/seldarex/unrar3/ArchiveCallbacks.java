/*
 * Callbacks an extraction job reports through: requests, overall and per-file progress, error
 * messages, start, and completion with its duration.
 */
package com.seldarex.unrar3;

public interface ArchiveCallbacks {
    void onRequest(int requestType);

    void onTotalProgress(ArchiveEntry progress);

    void onErrorMessage(String message, int errorCount);

    void onExtractStart(String archiveName, String destDir);

    void onComplete(boolean cancelled, long duration);

    void onFileProgress(String fileName, int percent);
}
