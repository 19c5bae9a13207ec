package com.seldarex.unrar3;

/**
 * Totals of a listed archive, shown by the archive info dialog.
 */
public class ArchiveInfo {
	/**
	 * Set once by the constructor and read directly by the dialog. The sizes are int, while the
	 * counts are long.
	 */
	final int packedSize;
	final int unpackedSize;
	final long fileCount;
	final long folderCount;
	/* in percent */
	final int compressionRatio;

	public ArchiveInfo(int packedSize, int unpackedSize, long fileCount, long folderCount, int compressionRatio) {
		this.packedSize = packedSize;
		this.unpackedSize = unpackedSize;
		this.fileCount = fileCount;
		this.folderCount = folderCount;
		this.compressionRatio = compressionRatio;
	}
}
