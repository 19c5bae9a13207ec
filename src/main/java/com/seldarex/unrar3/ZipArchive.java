/*
 * Archive backed by a zip file. Construction records the archive path and sets the destination to
 * the folder that contains the archive. extract hands the work to a new ZipExtractor and reports
 * start, any failure and finish through the callback. cancel forwards to the current extractor,
 * while setProgressListener and setCancelled do nothing. listEntries and getData return null,
 * isValid returns false, and close clears both paths.
 */
package com.seldarex.unrar3;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ZipArchive extends Archive {

	private ZipExtractor extractor;
	private Context context;

	public ZipArchive(Context context, File archiveFile) throws IOException {
		this.context = context;
		boolean ok;
		// A null file fails construction with IOException. The String constructor relies on
		// initPaths to throw on null instead.
		if (archiveFile != null) {
			ok = initPaths(archiveFile.getAbsolutePath());
		} else {
			ok = false;
		}
		if (!ok) {
			throw new IOException();
		}
	}

	public ZipArchive(Context context, String archivePath) throws IOException {
		this.context = context;
		initPaths(archivePath);
	}

	private boolean initPaths(String archivePath) throws IOException {
		if (archivePath == null) {
			throw new IOException();
		}
		this.archivePath = archivePath;

		int si = archivePath.lastIndexOf('/');
		// The path must contain a slash. The destination becomes everything before the last slash,
		// so "/sdcard/x.zip" gives "/sdcard".
		String destDir = archivePath.substring(0, si);
		this.destDir = destDir;

		return true;
	}

	/* progress listener */
	public void setProgressListener(PickListener progressListener) {

	}

	/* set destination dir */
	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	public void setCancelled(boolean cancelled) {

	}

	/* destination dir string */
	public String getDestDir() {
		return destDir;
	}

	public ArrayList listEntries(String path) {

		return null;
	}

	public void extract() {
		long startTime = System.currentTimeMillis();

		if (callback != null) {
			callback.onExtractStart();
		}
		// A new extractor is made on each call, and its constructor creates destDir if needed.
		extractor = new ZipExtractor(this, archivePath, destDir);
		try {
			extractor.extract();
		} catch (Exception ex) {
			ex.printStackTrace();

			// A failure is reported as an error message with the error text, as the first error.
			if (callback != null) {
				callback.onErrorMessage(context.getString(R.string.error_txt), 1);
			}
		}
		if (callback != null) {
			// This also runs after a caught extraction failure, so onFinished follows
			// onErrorMessage. It reports the extractor's cancelled flag and the elapsed
			// milliseconds.
			callback.onFinished(extractor.cancelled, System.currentTimeMillis() - startTime);
		}
	}

	public String getArchivePath() {
		return this.archivePath;
	}

	public void close() {
		this.archivePath = null;
		this.destDir = null;
	}

	public void cancel() {
		// There is no extractor to stop before extract has started.
		if (extractor != null) {
			extractor.setCancelled(true);
		}
	}

	public Object getData() {

		return null;
	}

	public boolean isValid() {

		return false;
	}
}
