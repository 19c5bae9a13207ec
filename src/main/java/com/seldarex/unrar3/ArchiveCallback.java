package com.seldarex.unrar3;

/**
 * Receives progress, prompt and completion events while an archive is processed.
 */
public interface ArchiveCallback {

	boolean onFileProgress(String fileName, int percent);

	void onErrorMessage(String message, int errorCount);

	/* for better progress-output */
	boolean onTotalProgress(ArchiveEntry progress);

	/* so we know that the extraction is finished */
	void onFinished(boolean cancelled, long duration);

	String requestVolume(String volumeName);

	void onListingEnd();

	void onListingStart();

	String requestPassword(String path);

	boolean confirmOverwrite(String path);

	void onExtractStart();
}
