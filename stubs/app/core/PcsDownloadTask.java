package app.core;

import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.pcs.PcsFileObject;

/**
 * Stand-in for a cloud drive (Baidu PCS) download, a remote service that is not rebuilt: the
 * task needs a signed-in account, which the sign-in stand-in never has, so it ends in error.
 */
public class PcsDownloadTask extends Task {
    public final PcsFileObject file;
    public boolean completed;

    public PcsDownloadTask(FileSystemManager fileSystem, String targetDir, PcsFileObject file) {
        this.file = file;
        putParam("title", file.fileName);
        putParam("target", targetDir);
    }

    /** Fetches a remote file or link (cloud path or url) into targetDir. */
    public PcsDownloadTask(FileSystemManager fileSystem, String targetDir, String source) {
        this(fileSystem, targetDir, new PcsFileObject(source));
    }

    /** There is no cloud drive to fetch from here: the task fails as not signed in. */
    @Override
    public boolean doWork() {
        setResult(5, new TaskEvent.MessageResult("not signed in to the cloud drive", (Object) null));
        return false;
    }
}
