package app.core;

import android.app.Activity;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.IoUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A task that moves files; its notification reopens the task's dialog. It also moves a file that
 * a peer posts to the transfer server (MYPOST) into the folder the user picked.
 */
public class MoveTask extends Task {

    /** A peer's offer of files: who offers what, how big, and the connection it came on. */
    public static class ShareRequest {
        public String title;
        public String fileName;
        public String rootPath;
        public Socket socket;
        public long totalSize;
        public int type;
        public int fileCount;
        public int itemCount;
        public byte[] thumbnail;
        public int thumbnailWidth;
        public int thumbnailHeight;
        public String url;
        public String senderIp;
        public String targetDir;
        public boolean dontAskAgain;

        public ShareRequest(String title, String fileName, String rootPath, Socket socket, long totalSize) {
            this.title = title;
            this.fileName = fileName;
            this.rootPath = rootPath;
            this.socket = socket;
            this.totalSize = totalSize;
        }
    }

    private ShareRequest request;

    /** Receives the posted file's body (Content-Length bytes) into the request's folder. */
    public static void execute(Activity activity, ShareRequest request, boolean background) {
        MoveTask task = new MoveTask();
        task.request = request;
        task.setDescription(request.title);
        task.start();
    }

    @Override
    public boolean doWork() {
        InputStream in = null;
        OutputStream out = null;
        try {
            String path = request.targetDir + PathUtils2.getFileName(request.fileName);
            in = request.socket.getInputStream();
            out = FileSystemManager.getInstance().getOutputStream(path);
            byte[] buffer = new byte[32768];
            long left = request.totalSize;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n <= 0 || resumeIfRequested()) {
                    return false;
                }
                out.write(buffer, 0, n);
                left -= n;
                stats.processedSize = request.totalSize - left;
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeOutputStream(out);
            IoUtils.closeSocket(request.socket);
        }
    }
}
