package app.core;

import com.pelvorix.android.util.WebUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.pcs.PcsFileObject;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A cloud drive (Baidu PCS) download: a link (http, https) is fetched, quoted as DownloadTask quotes it, under the name its
 * answer gives (HttpFileEntry: the Content-Disposition file name, else the quoted link's), decoded, any other path
 * through FileSystemManager (a cloud path, pcs://, with the signed-in account's token), into
 * targetDir; without a signed-in account (CloudAccountChecker) or a service a cloud path fails.
 */
public class PcsDownloadTask extends DownloadTask {
    public final PcsFileObject file;
    public boolean completed;
    private final FileSystemManager fileSystem;
    private final String targetDir;

    public PcsDownloadTask(FileSystemManager fileSystem, String targetDir, PcsFileObject file) {
        super(fileSystem, file.getPath(), targetDir, false);
        this.file = file;
        this.fileSystem = fileSystem;
        this.targetDir = targetDir;
    }

    /** Fetches a remote file or link (cloud path or url) into targetDir. */
    public PcsDownloadTask(FileSystemManager fileSystem, String targetDir, String source) {
        this(fileSystem, targetDir, new PcsFileObject(source));
    }

    @Override
    public boolean doWork() {
        String source = file.getPath();
        try {
            String link = PathUtils2.isStreamPath(source) ? address(source) : null;
            HttpResponse answer = link != null ? WebUtils.createHttpClient(null).execute(new HttpGet(link)) : null;
            if (answer != null && answer.getStatusLine().getStatusCode() != 200) {
                throw new IOException(answer.getStatusLine().toString());
            }
            file.fileName = answer != null ? PathUtils2.decodeString(new HttpFileEntry(link, answer).getName()) : file.fileName;
            targetPath = targetDir + "/" + file.fileName;
            try (InputStream in = answer != null ? answer.getEntity().getContent() : fileSystem.getInputStream(source);
                 OutputStream out = fileSystem.getOutputStream(targetPath)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            completed = true;
            return true;
        } catch (Exception e) {
            setResult(5, new TaskEvent.MessageResult(e.getMessage(), (Object) null));
            return false;
        }
    }
}
