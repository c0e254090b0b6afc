package app.core;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.pcs.PcsFileObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A cloud drive (Baidu PCS) download: a link (http, https) is fetched as it is, any other path
 * through FileSystemManager (a cloud path, pcs://, with the signed-in account's token), into
 * targetDir under the file's name; without a signed-in account (CloudAccountChecker) or a service a
 * cloud path fails.
 */
public class PcsDownloadTask extends Task {
    public final PcsFileObject file;
    public boolean completed;
    private final FileSystemManager fileSystem;
    private final String targetDir;

    public PcsDownloadTask(FileSystemManager fileSystem, String targetDir, PcsFileObject file) {
        this.file = file;
        this.fileSystem = fileSystem;
        this.targetDir = targetDir;
        putParam("title", file.fileName);
        putParam("target", targetDir);
    }

    /** Fetches a remote file or link (cloud path or url) into targetDir. */
    public PcsDownloadTask(FileSystemManager fileSystem, String targetDir, String source) {
        this(fileSystem, targetDir, new PcsFileObject(source));
    }

    @Override
    public boolean doWork() {
        String source = file.getPath();
        try (InputStream in = PathUtils2.isStreamPath(source) ? new URL(source).openStream() : fileSystem.getInputStream(source);
             OutputStream out = fileSystem.getOutputStream(targetDir + "/" + file.fileName)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            completed = true;
            return true;
        } catch (Exception e) {
            setResult(5, new TaskEvent.MessageResult(e.getMessage(), (Object) null));
            return false;
        }
    }
}
