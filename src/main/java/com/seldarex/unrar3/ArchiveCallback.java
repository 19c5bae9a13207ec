package com.seldarex.unrar3;

/**
 * Receives progress, prompt and completion events while an archive is processed.
 */
public interface ArchiveCallback {

	boolean onEntry(String append, int percent);

	void onEntryProgress(String append, int percent);

	/* for better progress-output */
	boolean onProgress(ArchiveEntry payload);

	/* so we know that the extraction is finished */
	void onFinished(boolean cancelled, long totalSize);

	String resolveName(String path);

	void onError();

	void onCancel();

	String requestPassword(String path);

	boolean confirmOverwrite(String path);

	void onStart2();
}
