package com.seldarex.unrar3;

import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IArchiveOpenCallback;
import net.sf.sevenzipjbinding.IArchiveOpenVolumeCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * What libarchive can't read in a RAR, through 7-Zip-JBinding: encrypted entries, and every entry of
 * an archive whose headers are encrypted. unrar-jni calls it with the volumes it has collected.
 */
class RarDecrypter implements IArchiveOpenCallback, IArchiveOpenVolumeCallback, ICryptoGetTextPassword,
        ISequentialOutStream {

    // RarFile's error codes, as unrar-jni reports them
    private static final int ERR_BAD_DATA=12;
    private static final int ERR_CREATE=16;
    private static final int ERR_WRITE=19;

    private final String[] volumes;
    private final String password;
    private final ArrayList<RandomAccessFile> files=new ArrayList<RandomAccessFile>();
    private int lastVolume=-1;
    private IInArchive archive;
    private int count;

    // The entry being written
    private FileOutputStream out;
    private RarFile owner;
    private String name;
    private long size;
    private long written;
    private int percent;
    private boolean stopped;
    private boolean writeFailed;

    private RarDecrypter(String[] volumes, String password) {
        this.volumes=volumes;
        this.password=password;
    }

    /** The volumes opened, with the password for encrypted headers; null when they can't be read. */
    static RarDecrypter open(String[] volumes, String password) {
        RarDecrypter decrypter=new RarDecrypter(volumes, password);
        try {
            // A null format lets 7-Zip detect it. This object is also the open callback, so 7-Zip
            // asks it for further volumes and for the header password.
            decrypter.archive=SevenZip.openInArchive(null, decrypter.getStream(volumes[0]), decrypter);
            decrypter.count=decrypter.archive.getNumberOfItems();
            return decrypter;
        } catch (SevenZipException e) {
            // Closes any volumes that were opened before the failure.
            decrypter.close();
            return null;
        }
    }

    int count() {
        return count;
    }

    /**
     * The entry's name, or null when it can't be read; facts gets whether it is a folder, whether it
     * is encrypted, its size and its time in seconds.
     */
    String entry(int index, long[] facts) {
        try {
            ISimpleInArchiveItem item=archive.getSimpleInterface().getArchiveItem(index);
            Long length=item.getSize();
            Date time=item.getLastWriteTime();
            facts[0]=item.isFolder() ? 1 : 0;
            facts[1]=item.isEncrypted() ? 1 : 0;
            facts[2]=length == null ? 0 : length;
            // Converts milliseconds to seconds, so 1500 ms becomes 1.
            facts[3]=time == null ? 0 : time.getTime()/1000;
            return item.getPath();
        } catch (SevenZipException e) {
            return null;
        }
    }

    /**
     * Writes the entry at index, or the one of that name when index is -1, to target, reporting its
     * progress to owner.extractCB. 0 when written, -1 when extractCB asked to stop, else the error code.
     */
    int write(int index, String entryName, String target, RarFile owner) {
        try {
            // Searches only when no index was given, and stops at the first entry whose PATH
            // matches.
            for (int i=0; index < 0 && i < count; i++) {
                if (entryName.equals(archive.getStringProperty(i, PropID.PATH))) index=i;
            }
            // An unknown name counts as bad data.
            if (index < 0) return ERR_BAD_DATA;
            ISimpleInArchiveItem item=archive.getSimpleInterface().getArchiveItem(index);
            Long length=item.getSize();
            this.size=length == null ? 0 : length;
            this.owner=owner;
            this.name=entryName;
            written=0;
            // Starting at -1 makes the first written block always report.
            percent=-1;
            stopped=false;
            writeFailed=false;
            // The file is created only after the entry has been found, so an unknown entry leaves
            // nothing on disk.
            out=new FileOutputStream(target);
        } catch (FileNotFoundException e) {
            return ERR_CREATE;
        } catch (SevenZipException e) {
            return ERR_BAD_DATA;
        }
        int result;
        try {
            // An empty entry gets no write calls, so 100 is reported up front. The finally block
            // still closes out when this returns -1.
            if (size <= 0 && owner.extractCB(name, 100) == 1) return -1;
            ExtractOperationResult done=archive.extractSlow(index, this, password);
            result=done == ExtractOperationResult.OK ? 0 : ERR_BAD_DATA;
        } catch (SevenZipException e) {
            // Exceptions thrown from write come back wrapped, so the flags tell a stop and a write
            // failure apart from bad data.
            result=stopped ? -1 : writeFailed ? ERR_WRITE : ERR_BAD_DATA;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                writeFailed=true;
            }
        }
        // A close that fails after a clean extract still counts as a write error.
        return result == 0 && writeFailed ? ERR_WRITE : result;
    }

    @Override
    public int write(byte[] data) throws SevenZipException {
        try {
            out.write(data);
        } catch (IOException e) {
            writeFailed=true;
            throw new SevenZipException(e);
        }
        written+=data.length;
        // Uses long arithmetic, so size 1000 with 250 written gives 25. An unknown size of 0 gives
        // 100.
        int now=size > 0 ? (int) (written*100/size) : 100;
        // Reports only when the whole percent changes, which is at most 101 times per entry.
        if (now != percent) {
            percent=now;
            if (owner.extractCB(name, percent) == 1) {
                stopped=true;
                // Throwing aborts extractSlow, and stopped turns the exception into -1.
                throw new SevenZipException("stopped");
            }
        }
        return data.length;
    }

    void close() {
        try {
            if (archive != null) archive.close();
            for (RandomAccessFile file:files) file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The volume of that name: one of those given, else the file beside them, else the one given
     * after the last one opened (a volume that was asked for elsewhere).
     */
    @Override
    public IInStream getStream(String volumeName) throws SevenZipException {
        // Given names match only by exact string.
        int index=Arrays.asList(volumes).indexOf(volumeName);
        // An unknown name whose file doesn't exist is taken to be the next given volume after the
        // last one opened.
        if (index < 0 && !new File(volumeName).exists()) index=lastVolume+1;
        // Running past the given volumes returns null, which means no more volumes.
        if (index >= volumes.length) return null;
        try {
            RandomAccessFile file=new RandomAccessFile(index < 0 ? volumeName : volumes[index], "r");
            // Kept so that close() can close every volume.
            files.add(file);
            // A volume opened under its own name leaves lastVolume as it was.
            if (index >= 0) lastVolume=index;
            return new RandomAccessFileInStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Object getProperty(PropID propID) {
        // 7-Zip asks for NAME to learn the first volume's name.
        return propID == PropID.NAME ? volumes[0] : null;
    }

    @Override
    public String cryptoGetTextPassword() {
        // The same password serves encrypted headers and encrypted entries.
        return password;
    }

    @Override
    public void setTotal(Long files, Long bytes) {
    }

    @Override
    public void setCompleted(Long files, Long bytes) {
    }
}
