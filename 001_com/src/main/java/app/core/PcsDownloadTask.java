package app.core;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.pcs.PcsFileObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A cloud drive (Baidu PCS) download: a link (http, https) is fetched as it is, a cloud path from
 * the cloud service the settings name ("service_url_pcs", its "/file?path=" address) with the
 * signed-in account's token, into targetDir under the file's name; without a signed-in account
 * (CloudAccountChecker) or a service a cloud path fails.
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
        String address = source;
        if (!PathUtils2.isStreamPath(source)) {
            String service = ConfigUtil.getServiceUrl("pcs");
            String token = CloudAccountChecker.getSavedToken();
            if (service == null || token == null) {
                setResult(5, new TaskEvent.MessageResult("not signed in to the cloud drive", (Object) null));
                return false;
            }
            address = service + "/file?path=" + android.net.Uri.encode(PathUtils2.getRemotePath(source)) + "&token=" + token;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = fileSystem.getOutputStream(targetDir + "/" + file.fileName)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            completed = true;
            return true;
        } catch (Exception e) {
            setResult(5, new TaskEvent.MessageResult(e.getMessage(), (Object) null));
            return false;
        }
    }
}
