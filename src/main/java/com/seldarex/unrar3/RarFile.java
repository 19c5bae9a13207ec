/*
 * Wraps a RAR archive whose listing, info and extraction run in a native library that is loaded
 * once per process. If loading fails, listEntries, extract and getRarInfo skip their work and
 * return empty or null results. A RarFile holds the archive path and destination, caches the entry
 * list, and forwards progress, errors and prompts to the inherited callback. The native extraction
 * call blocks, and so do the prompt methods: each polls once a second until an inherited answer
 * field is set or the cancel flag is raised through cancel or setCancelled. Errors are counted per
 * extraction and mapped to localized strings.
 */
package com.seldarex.unrar3;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RarFile extends Archive {
    	
	/**
	 * Static, so one load attempt serves every instance; it stays false when the library is
	 * missing, and the native-backed methods then do nothing.
	 */
	protected static boolean libraryLoaded=false;
	/**
	 * Entry cache filled lazily by loadEntries; null means not yet loaded or a failed load, and
	 * close sets it back to null.
	 */
	protected ArrayList<FileInfo> entries=null;
	protected byte[] dataBuffer;
	protected String password2;
	private Context context;
	/**
	 * Raised by cancel or setCancelled and checked by the polling prompts and by extractCB, which
	 * clears it once it has reported the cancel.
	 */
	private boolean cancelled=false;
	/**
	 * Only ever set together with cancelled and reset at extract start, so the value handed to
	 * onFinished is true only when a cancel came during that extraction.
	 */
	private boolean finished=false;
	private PickListener listener;
	/**
	 * Reset to zero at extract start; showErrorDialog increments it before reporting, so the first
	 * error of a run is reported as 1.
	 */
	private int errorCount;
	
	static {
		try {
			System.loadLibrary("unrar-jni");
			libraryLoaded=true;
        } catch (UnsatisfiedLinkError e) {
        	// The failure is only logged so the class still loads; libraryLoaded stays false.
        	e.printStackTrace();
        }
	}

	public RarFile(Context cx, File file) throws IOException {
        this.context=cx;
		// A null file and a rejected path both surface as a bare IOException.
		if (file != null) {
			if (!openArchive(file.getAbsolutePath())) {
				throw new IOException();
			}
		} else {
			throw new IOException();
		}
	}

	public RarFile(Context cx, String file) throws IOException {
        this.context=cx;
		// The boolean result is ignored here; only a null path fails, through the IOException
		// thrown inside openArchive.
		openArchive(file);
	}
	
	// Maps a native error code and the stage it happened in to a readable message
	private String getErrorMessage(int error, int state, String name) {
		String message;
		// The state argument picks the wording within a code. For example, error 12 in state 1
		// gives crc_error_1 with the name, while in state 2 it gives error_bad_data without it.
		// Any unlisted code or state falls back to error_unknown.
		switch (error) {
		case 11:
			message=context.getString(R.string.error_no_memory);
			break;
		case 12:
			if (state == 1) {
				message=context.getString(R.string.crc_error_1, name);
			} else if (state == 2) {
				message=context.getString(R.string.error_bad_data);
			} else if (state == 3) {
				message=context.getString(R.string.crc_error_2, name);
			} else {
				message=context.getString(R.string.error_unknown);
			}
			break;
		case 13:
			if (state == 2) {
				message=context.getString(R.string.error_invalid_archive, name);
			} else if (state == 3) {
				message=context.getString(R.string.error_volume_bad);
			} else {
				message=context.getString(R.string.error_unknown);
			}
			break;
		case 14:
			if (state == 3) {
				message=context.getString(R.string.error_unknown_format);
			} else {
				message=context.getString(R.string.error_unknown);
			}
			break;
		case 15:
			if (state == 2) {
				message=context.getString(R.string.error_open, name);
			} else if (state == 3) {
				message=context.getString(R.string.error_volume_open);
			} else {
				message=context.getString(R.string.error_unknown);
			}
			break;
		case 16:
			if (state == 3) {
				message=context.getString(R.string.error_create, name);
			} else {
				message=context.getString(R.string.error_unknown);
			}
			break;
		case 17:
			if (state == 3) {
				message=context.getString(R.string.error_close, name);
			} else {
				message=context.getString(R.string.error_unknown);
			}
			break;
		case 18:
			if (state == 3) {
				message=context.getString(R.string.error_read, name);
			} else {
				message=context.getString(R.string.error_unknown);
			}
			break;
		case 19:
			if (state == 3) {
				message=context.getString(R.string.error_write, name);
			} else {
				message=context.getString(R.string.error_unknown);
			}
			break;
		case 21:
			if (state == 3) {
				message=context.getString(R.string.error_unknown);
			} else {
				message=context.getString(R.string.error_unknown);
			}
			break;
		case 24:
			if (state == 1) {
				message=context.getString(R.string.crc_error_1, name);
			} else if (state == 3) {
				message=context.getString(R.string.crc_error_2, name);
			} else {
				message=context.getString(R.string.error_unknown);
			}
			break;
		default:
			message=context.getString(R.string.error_unknown);
		}
		return message;
	}
	
    /**
     * Resets per-archive state and points the destination at the archive's own folder, e.g.
     * /sdcard/books/a.rar gives /sdcard/books. The path must contain '/', or substring throws
     * StringIndexOutOfBoundsException. Nothing is opened here, so any non-null path returns true.
     */
    private boolean openArchive(String archivePath) throws IOException {
        if (archivePath == null) {
            throw new IOException();
        } else {
            dataBuffer=null;
            password2 =null;
            this.archivePath=archivePath;       
            destDir = archivePath.substring(0, archivePath.lastIndexOf('/'));
            keepBroken=false;
            selectedFiles=null;
            return true;
        }
    }

    private native ArrayList nativeGetEntries(String archiveName);
    private native void nativeExtractAll(String archiveName, String destDir, String[] selectedFiles, boolean keepBroken);
    private static native RarFileInfo nativeGetRarInfo(String archiveName);
    
    @Override
    public void setProgressListener(PickListener pickListen) {
        listener=pickListen;
    }
    
    @Override
    public void setDestDir(String dir) {
        destDir=dir;
    }
    
    /**
     * Sets both flags to the same value, so passing false also clears a pending cancel.
     */
    @Override
    public void setCancelled(boolean c) {
      cancelled=c;
      finished=c;          
    }
    
    @Override
    public String getDestDir() {
        return destDir;
    }
    
    @Override
    public ArrayList listEntries(String dirPath) {
        ArrayList<FileInfoFlags> retList = new ArrayList<FileInfoFlags>();
        if (libraryLoaded) {
            if (callback!=null) callback.onListingStart();
            if (this.entries==null&&!loadEntries()) {
                if (callback!=null) callback.onListingEnd();
                return retList;
            }
            if (dirPath.length()!=0&&!dirPath.endsWith("/")) dirPath+="/";
            int dirLength=dirPath.length();
            for (FileInfo entry:this.entries) {
                if (entry.name.startsWith(dirPath)) {
                    FileInfoFlags en = new FileInfoFlags();
                    // Searching from dirLength finds the first slash past the prefix, which tells
                    // a direct child from a deeper path.
                    int slashPos=entry.name.indexOf('/', dirLength);
                    if (slashPos==-1) {
                        en.name=entry.name.substring(dirLength);
                        en.size=entry.size;
                        en.date=entry.date;
                        en.flags=entry.flags;
                        en.checked=false;
                        // A leaf entry is a folder only when flag bit 0x20 is set. Entries that
                        // stand for a deeper path are always folders.
                        en.directory=((entry.flags & 0x20)==0x20);
                    } else {
                        en.name=entry.name.substring(dirLength, slashPos);
                        en.size=entry.size;
                        en.date=entry.date;
                        en.flags=entry.flags;
                        en.checked=false;
                        en.directory=true;
                    }
                    boolean isDir=false;
                    // A folder entry whose name is already in the list is dropped. This stops
                    // several files under one folder from adding that folder more than once.
                    for (FileInfoFlags checkEntry:retList) {
                        if (en.directory&&en.name.equals(checkEntry.name)) {
                            isDir=true;
                            break;
                        }
                    }
                    if (!isDir) retList.add(en);
                }
            }
        }
        if (callback!=null) callback.onListingEnd();
        return retList;
    }

	@Override
	public void extract() {
        if (libraryLoaded) {
            File destination=new File(destDir);
            if (!destination.exists()) destination.mkdirs();
            // If the folder still does not exist after mkdirs, the error is reported with count 1
            // and nothing is extracted.
            if (!destination.exists()) {
                if (callback!=null) callback.onErrorMessage(context.getString(R.string.error_creating_dest), 1);
            } else {
                if (callback!=null) callback.onExtractStart();
                // Clears answers and counters left by an earlier run, so a stale answer or cancel
                // is not taken by this run's first prompt.
                volumeAnswer=null;
                passwordAnswer=null;
                errorCount=0;
                existsChoice=-1;
                cancelled=false;
                finished=false;
                long startTime=System.currentTimeMillis();
                // The native call blocks until extraction ends. The elapsed time passed to
                // onFinished therefore covers the whole extraction.
                nativeExtractAll(archivePath, destDir, selectedFiles, keepBroken);
                if (callback!=null) callback.onFinished(finished, System.currentTimeMillis()-startTime);
            }
        }
    }
    
    @Override
    public String getArchivePath() {
    	return archivePath;
    }
    
    @Override
    public void close() {
        // Clears the path, destination and entry cache; openArchive, which could set them again,
        // is private and is run only by the constructors.
        dataBuffer=null;
        password2=null;
        archivePath=null;
        if (entries!=null) entries.clear();
    	entries=null;
        destDir=null;

    }
    
    /**
     * Blocks and polls once a second until cancel() is called, which returns 7, or until the
     * existsChoice field is set. It is then cleared to -1 so the next prompt waits for a fresh answer.
     */
    public int existsCallback(String fileName) {
        if (callback!=null) callback.confirmOverwrite(fileName);
        while (true) {
            try {
                // An interrupt is only logged and the wait goes on, so an answer is picked up up
                // to about a second after it is set.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();;
            }
            // Cancel is checked before the answer, so a cancel wins even when a choice is already
            // set, and the choice slot is then left as it is.
            if (cancelled) return 7;
            if (existsChoice!=-1) {
                int choice=existsChoice;
                existsChoice=-1;
                return choice;
            }
        }
    }
    
    /**
     * Returns 1 to ask for a stop when cancelled and 0 otherwise. The flag is cleared after one
     * report, while finished stays true for onFinished.
     */
    public int extractCB(String currentFile, int percent) {
    	int retCode=0;
    	if (cancelled) {
    		retCode=1;
    		cancelled=false;
    	} else {
    		if (callback!=null) callback.onFileProgress(currentFile, percent);
    	}
        return retCode;
    }
    
    @Override
    public void cancel(){
        cancelled=true;
        finished=true;
    }
    
    @Override
    public Object getData() {
    	// Returns the RarFileInfo from getRarInfo, or null when the native library did not load.
    	return getRarInfo();
    }
    
    /**
     * The answer is read from the passwordAnswer field. An empty string is returned as
     * null, and so is a cancel. The slot is cleared after reading.
     */
    public synchronized String getPassword(String archiveName) {
        // The method is synchronized, so two password prompts on one instance never wait on the
        // answer slot at the same time.
        if (callback!=null) callback.requestPassword(archiveName);
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();;
            }
            if (cancelled) return null;
            if (passwordAnswer!=null) {
                String ret;
                if (passwordAnswer.length()>0) {
                    ret=new String(passwordAnswer);
                } else {
                    ret=null;
                }
                passwordAnswer=null;
                return ret;
            }
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }
    
    public RarFileInfo getRarInfo() {
        if (libraryLoaded) return nativeGetRarInfo(archivePath);
        return null;
    }
    
    public boolean loadEntries() {
        // Replaces the cache on each call; a null result from the native side marks failure and
        // leaves entries null.
        this.entries=nativeGetEntries(archivePath);
        return (this.entries!=null);
    }
    
    public void setArchiveAditionalInfo(int packedSize, int unpackedSize, long fileCount, long folderCount, int compressionRatio) {
        // Bundles the figures into an ArchiveInfo for the listener set through
        // setProgressListener; without a listener it is dropped.
        ArchiveInfo info=new ArchiveInfo(packedSize, unpackedSize, fileCount, folderCount, compressionRatio);
        if (this.listener!=null) listener.onPicked(info);
    }
    
    public void showErrorDialog(int error, int state, String name) {
    	errorCount++;
        if (callback!=null) callback.onErrorMessage(getErrorMessage(error, state, name), errorCount);
    }
    
    /**
     * Same polling as getPassword, but the answer slot is the volumeAnswer field. An empty answer or a
     * cancel gives null.
     */
    public String showNativeNextVolume(String volumeName) {
        if (callback!=null) callback.requestVolume(volumeName);
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();;
            }
            if (cancelled) return null;
            if (this.volumeAnswer!=null) {
                String ret;
                if (volumeAnswer.length()>0) {
                    ret=new String(volumeAnswer);
                } else {
                    ret=null;
                }
                volumeAnswer=null;
                return ret;
            }
        }
    }
    
    public void updateTotalProgress(String readSize) {
        if (callback!=null) {
        	// A size string that parseInt rejects, including null, is reported as 0.
        	int size=0;
        	try {
        		size=Integer.parseInt(readSize);
        	} catch (Exception e) {            		
        	}
        	callback.onTotalProgress(new ArchiveEntry(1, 100, size));
        }
    }
}
