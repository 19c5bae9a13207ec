package com.seldarex.unrar3;

import java.util.ArrayList;

public abstract class Archive {

	/**
	 * May be null, so subclasses check it before every call.
	 */
	protected ArchiveCallback callback;
	protected String archivePath;
	protected String destDir;
	protected String[] volumeNames;
	protected String password;
	protected String comment;
	protected int index;
	protected boolean encrypted;

	/**
	 * Returns the text after the last '/', or the whole path when there is no '/'.
	 */
	public String getFileName() {
		return this.archivePath.substring(this.archivePath.lastIndexOf('/') + 1);
	}

	public void setIndex(int index) {
		this.index = index;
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

	/* collection of volume names */
	public void setVolumeNames(String[] volNames) {
		this.volumeNames = volNames;
	}

	/* destination dir string */
	public String getDestDir() {
		return destDir;
	}

	/* get list of entries */
	public abstract ArrayList listEntries(String path);

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/* extract files to folder */
	public abstract void extract();

	public void setPassword(String password) {
		this.password = password;
	}

	public String getArchivePath() {
		return this.archivePath;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public abstract void close();

	public abstract void cancel();

	public abstract Object getData();

	public abstract boolean isValid();

	public boolean isEncrypted() {
		return this.encrypted;
	}

	public String[] getVolumeNames() {
		return volumeNames;
	}
}
