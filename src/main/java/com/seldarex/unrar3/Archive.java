/*
 * Base type for an archive handle. It holds the archive path, the destination folder, the selected
 * entries, the answers to volume and password prompts, an existing-file choice and a keep-broken
 * flag. Subclasses supply listing, extraction, cancelling, closing and validity. A caller sets
 * these values and a callback through the setters, then drives a subclass's listEntries or
 * extract.
 */
package com.seldarex.unrar3;

import java.util.ArrayList;

public abstract class Archive {

	protected ArchiveCallback callback;
	protected String archivePath;
	protected String destDir;
	protected String[] selectedFiles;
	protected String volumeAnswer;
	protected String passwordAnswer;
	protected int existsChoice;
	protected boolean keepBroken;

	/**
	 * Takes the text after the last slash, so "/sdcard/a.rar" gives "a.rar". A path with no slash
	 * is returned whole, because lastIndexOf gives -1 and the substring then starts at 0.
	 */
	public String getFileName() {
		return this.archivePath.substring(this.archivePath.lastIndexOf('/') + 1);
	}

	public void setExistsChoice(int existsChoice) {
		this.existsChoice = existsChoice;
	}

	/* progress listener */
	public abstract void setProgressListener(final PickListener progressListener);

	/* callback listener */
	public void setCallback(ArchiveCallback callback) {
		this.callback = callback;
	}

	/* set destination dir */
	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	public abstract void setCancelled(boolean cancelled);

	public void setSelectedFiles(String[] selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	/* destination dir string */
	public String getDestDir() {
		return destDir;
	}

	/* get list of entries */
	public abstract ArrayList listEntries(String path);

	public void setKeepBroken(boolean keepBroken) {
		this.keepBroken = keepBroken;
	}

	/* extract files to folder */
	public abstract void extract();

	public void setVolumeAnswer(String volumeAnswer) {
		this.volumeAnswer = volumeAnswer;
	}

	public String getArchivePath() {
		return this.archivePath;
	}

	public void setPasswordAnswer(String passwordAnswer) {
		this.passwordAnswer = passwordAnswer;
	}

	public abstract void close();

	public abstract void cancel();

	public abstract Object getData();

	public abstract boolean isValid();

	public boolean isKeepBroken() {
		return this.keepBroken;
	}

	public String[] getSelectedFiles() {
		return selectedFiles;
	}
}
