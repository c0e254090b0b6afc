package app.core;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import java.util.EnumSet;
import java.util.List;

/**
 * A connected disk share, with the whole-path operations SmbFileSystem uses on top of smbj's
 * DiskShare (paths are relative to the share, with backslashes).
 */
public class SmbShare {
    private final DiskShare share;

    public SmbShare(DiskShare share) {
        this.share = share;
    }

    public boolean fileExists(String path) {
        return share.fileExists(path);
    }

    public boolean folderExists(String path) {
        return share.folderExists(path);
    }

    public boolean exists(String path) {
        return share.fileExists(path) || share.folderExists(path);
    }

    public FileAllInformation getFileInformation(String path) {
        return share.getFileInformation(path == null ? "" : path);
    }

    /** The entries of a folder (null: the share's top level). */
    public List<FileIdBothDirectoryInformation> list(String path) {
        return share.list(path == null ? "" : path);
    }

    public void mkdir(String path) {
        share.mkdir(path);
    }

    public void rmdir(String path, boolean recursive) {
        share.rmdir(path, recursive);
    }

    public void rm(String path) {
        share.rm(path);
    }

    public void createNewFile(String path) {
        openFile(path, false, SMB2CreateDisposition.FILE_CREATE).close();
    }

    public void rename(String from, String to) {
        try (DiskEntry entry = share.open(from, EnumSet.of(AccessMask.DELETE, AccessMask.GENERIC_READ), null,
                EnumSet.allOf(SMB2ShareAccess.class), SMB2CreateDisposition.FILE_OPEN, null)) {
            entry.rename(to);
        }
    }

    /** The file opened to read, or to write with the given disposition. */
    public File openFile(String path, boolean read, SMB2CreateDisposition disposition) {
        return share.openFile(path, EnumSet.of(read ? AccessMask.GENERIC_READ : AccessMask.GENERIC_WRITE), null,
                EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ), disposition, null);
    }
}
