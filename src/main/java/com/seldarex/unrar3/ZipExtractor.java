/*
 * Unpacks every entry of a zip file into a destination folder with java.util.zip and reports
 * progress to the owning ZipArchive's callback. The constructor makes the destination end in a
 * separator and creates the folder. extract walks the entries in order: it makes folders for
 * directory entries and copies file entries to disk through a 4096-byte buffer. Each entry name is
 * resolved to a canonical path and refused if the result falls outside the destination. The
 * cancelled flag, set through setCancelled, is checked after each buffer read.
 */
package com.seldarex.unrar3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipExtractor {

	final ZipArchive owner;
	private String archivePath;
	private String destDir;
	/**
	 * These two counters feed every overall progress report. doneEntries counts directory entries
	 * as well as files.
	 */
	private int totalEntries;
	private int doneEntries;
	boolean cancelled;

	public ZipExtractor(ZipArchive archive, String archivePath, String destDir) {
		this.owner = archive;

		this.archivePath = archivePath;
		this.destDir = destDir;

		if (!this.destDir.endsWith(File.separator)) {
			this.destDir += File.separator;
		}
		ensureDir("");
		this.cancelled = false;
	}

	private void ensureDir(String dirPath) {
		File dir = new File(this.destDir + dirPath);
		dir.mkdirs();
	}

	private File resolveEntry(String name) throws IOException {
		// The canonical form resolves "..", so with destDir "/d/" a name "../x" becomes "/x". That
		// path fails the prefix test and is refused.
		String basePath = new File(this.destDir).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File target = new File(this.destDir + name).getCanonicalFile();
		String targetPath = target.getPath();
		// The second test lets a name that resolves to the destination itself, such as ".", pass.
		// A sibling such as "/d2" fails, because basePath ends in a separator.
		if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath)) {
			throw new IOException("Entry outside destination: " + name);
		}
		return target;
	}

	@SuppressWarnings("resource")
	public void extract() throws IOException {
		ZipFile zipFile = null;
		FileOutputStream fos = null;
		try {
			zipFile = new ZipFile(archivePath);
			totalEntries = zipFile.size();
			doneEntries = 0;

			Enumeration entries = zipFile.entries();
			byte[] buf = new byte[4096];
			long totalSize;
			long doneSize;
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (owner.callback != null) {
					owner.callback.onFileProgress(entry.getName(), 0);
					// This is reported before the entry is written, so doneEntries does not yet
					// include it.
					owner.callback.onTotalProgress(new ArchiveEntry(2, totalEntries, doneEntries));
				}
				if (!entry.isDirectory()) {
					File destFile = resolveEntry(entry.getName());
					
					File parent = destFile.getParentFile();
					// Needed when the archive holds a file without a separate earlier entry for
					// its folder.
					if (!parent.exists()) {
						parent.mkdirs();
					}

					InputStream entryStream = zipFile.getInputStream(entry);
					// Append is false, so any existing file's content is replaced.
					fos = new FileOutputStream(destFile, false);

					totalSize = entry.getSize();
					doneSize = 0L;
					long chunks = 0L;
					int count = 0;
					int currPercent = -1, percent;
					while ((count = entryStream.read(buf)) != -1) {
						// The partly written file is deleted when its length differs from the
						// entry size. Returning here skips the final overall progress report.
						if (cancelled) {
							fos.close();
							entryStream.close();
							File currFile = destFile;
							if ((currFile.exists()) && (currFile.length() != entry.getSize())) {
								currFile.delete();
							}
							return;
						}
						fos.write(buf, 0, count);
						doneSize += count;
						
						// report overall progress every 256 chunks
						chunks++;
						// The report fires after 257 reads of up to 4096 bytes each, about 1 MB,
						// and then the count starts again.
						if (owner.callback != null && chunks > 256) {
							owner.callback.onTotalProgress(new ArchiveEntry(2, totalEntries, doneEntries));
							chunks = 0;
						}

						// Gives the percent of this entry written, so 2048 of 4096 bytes gives 50.
						// onFileProgress fires only when this whole number rises.
						percent = (int) ((double) doneSize / totalSize * 100.0D);
						if (currPercent < percent) {
							currPercent = percent;
							if (owner.callback != null) {
								owner.callback.onFileProgress(entry.getName(), percent);
							}
						}
					}
					fos.close();
					entryStream.close();
				} else {
					resolveEntry(entry.getName()).mkdirs();
				}
				// Counted after the file is written or its folder is made.
				doneEntries += 1;
			}
			if (owner.callback != null) {
				owner.callback.onTotalProgress(new ArchiveEntry(2, totalEntries, doneEntries));
			}
		} catch (Exception ex) {
			// The exception is rethrown unchanged so ZipArchive.extract can report it.
			throw ex;
		} finally {
			// Also on a cancel or a failure; closing the zip file closes its entry streams too.
			if (fos != null) {
				fos.close();
			}
			if (zipFile != null) {
				zipFile.close();
			}
		}
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
