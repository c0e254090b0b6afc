package app.core;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The server dialogs' checks: whether a server's address answers before it is saved, and which
 * network paths may be opened.
 */
public class PathUtils {

    /**
     * Lists the address's root on its server: 0 when the server answers and takes the login, -1
     * when the host can't be reached, -2 when it answers but the listing fails (a wrong login).
     */
    public static int testConnection(String address) {
        try {
            FileSystemManager.getInstance().listFiles(PathUtils2.getServerRoot(address), true);
            return 0;
        } catch (FileSystemException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof UnknownHostException || t instanceof ConnectException
                        || t instanceof NoRouteToHostException || t instanceof SocketTimeoutException) {
                    return -1;
                }
            }
            return -2;
        }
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
