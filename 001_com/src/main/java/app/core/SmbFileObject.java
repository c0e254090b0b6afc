package app.core;

import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileType;

/** An entry of an SMB server: a share or folder (by its path), or a file or folder as the server describes it. */
public class SmbFileObject extends BaseFileObject {

    public SmbFileObject(String path, boolean directory) {
        super(directory && !path.endsWith("/") ? path + "/" : path, directory ? FileType.FOLDER : FileType.FILE);
        this.directory = directory;
    }

    public SmbFileObject(FileAllInformation info, String path) {
        this(path, info.getStandardInformation().isDirectory());
        length = info.getStandardInformation().getEndOfFile();
        modifiedTime = info.getBasicInformation().getLastWriteTime().toEpochMillis();
        writable = (info.getBasicInformation().getFileAttributes() & FileAttributes.FILE_ATTRIBUTE_READONLY.getValue()) == 0;
    }

    public SmbFileObject(FileIdBothDirectoryInformation info, String path) {
        this(path, (info.getFileAttributes() & FileAttributes.FILE_ATTRIBUTE_DIRECTORY.getValue()) != 0);
        length = info.getEndOfFile();
        modifiedTime = info.getLastWriteTime().toEpochMillis();
        writable = (info.getFileAttributes() & FileAttributes.FILE_ATTRIBUTE_READONLY.getValue()) == 0;
    }
}
