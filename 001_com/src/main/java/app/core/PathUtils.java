package app.core;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The server dialogs' checks: whether a server's address answers before it is saved, and which
 * network paths may be opened.
 */
public class PathUtils {

    /**
     * Tests the server an address names: -1 when its host doesn't take a connection on the
     * protocol's port, -2 when it does but listing its root fails (a wrong login), else 0.
     */
    public static int testConnection(String address) {
        String root = PathUtils2.getServerRoot(address);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(PathUtils2.getHost(root), portOf(root)), 10000);
        } catch (IOException e) {
            return -1;
        }
        try {
            FileSystemManager.getInstance().listFiles(root, true);
            return 0;
        } catch (FileSystemException | RuntimeException e) {
            return -2;
        }
    }

    private static int portOf(String address) {
        int port = PathUtils2.getPort(address);
        return port > 0 ? port : PathUtils2.isSmbPath(address) ? SmbClient.port : PathUtils2.isSftpPath(address) ? 22
                : PathUtils2.isFtpsPath(address) ? 990 : PathUtils2.isFtpPath(address) ? 21
                : address.startsWith("webdavs://") ? 443 : 80;
    }

    /** A server was added: the pages that list its kind of server load again. */
    public static void notifyServerAdded(String address) {
        ConnectionManager.getInstance().invalidate(FileSystemManager.getServerListPath(address));
    }

    /** LAN shares are not opened in the restricted mode. */
    public static boolean isRestricted(String path) {
        return AppFlags.isRestricted && PathUtils2.isSmbPath(path);
    }
}
