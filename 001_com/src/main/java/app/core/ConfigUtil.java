package app.core;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.ftp.NetDiskRemoteFileSystem;

/**
 * Addresses of the remote services the app talks to, read from the settings ("service_url_" and
 * the service's name); a service with no address set is not offered.
 */
public class ConfigUtil {
    public static String getServiceUrl(String service) {
        return AppSettings.getInstance().getString("service_url_" + service);
    }

    /**
     * The sign-in page of a cloud drive ("onedrive", "gdrive", ...): the one its file system gives,
     * else the address its service setting names.
     */
    public static String getAuthUrl(String netType) {
        NetDiskRemoteFileSystem disk = FileSystemManager.getNetDisk(netType);
        return disk != null ? disk.getNetFileSystem().getOAuthLoginUrl() : getServiceUrl(netType);
    }

    /**
     * Hands the authorization code the sign-in page gave back to the token service, which signs the
     * account in; the account's name, or null when the code is refused.
     */
    public static String exchangeAuthCode(String netType, String code) {
        NetDiskRemoteFileSystem disk = FileSystemManager.getNetDisk(netType);
        if (disk != null) {
            return disk.getNetFileSystem().getUserLoginName(code);
        }
        return CloudAccountChecker.getAccountByAuthCode(FexApplication.getInstance(), "auth_code:" + code, true);
    }

    /** Whether the path is on a cloud drive. */
    public static boolean isCloudPath(String path) {
        return FileSystemManager.getNetDisk(path) != null;
    }

    /** A link others can open the cloud file at, or null when the cloud gives none. */
    public static String getShareLink(String path) {
        NetDiskRemoteFileSystem disk = FileSystemManager.getNetDisk(path);
        return disk != null ? disk.getShareLink(path) : null;
    }

    /** The total and used bytes of the storage holding the local path, or null when unknown. */
    public static long[] getStorageSpace(String path) {
        try {
            android.os.StatFs stat = new android.os.StatFs(PathUtils2.toLocalPath(path));
            return new long[]{stat.getTotalBytes(), stat.getTotalBytes() - stat.getAvailableBytes()};
        } catch (Exception e) {
            return null;
        }
    }

    /** The free bytes and the block size of the storage holding the path (StorageCache's order). */
    public static long[] getSpaceInfo(String path) {
        long[] blocks = com.pelvorix.fs.util.FileUtils.getSpaceInfo(PathUtils2.toLocalPath(path));
        return new long[]{blocks[1] * blocks[2], blocks[2]};
    }

    /** Told the space of the storage a path is on, or null when it is not known. */
    public interface SpaceCallback {
        void onSpace(SpaceInfo info);
    }

    /** The total and free bytes of a storage. */
    public static class SpaceInfo {
        private final long totalSpace;
        private final long availableSpace;

        SpaceInfo(long totalSpace, long availableSpace) {
            this.totalSpace = totalSpace;
            this.availableSpace = availableSpace;
        }

        public long getTotalSpace() {
            return totalSpace;
        }

        public long getAvailableSpace() {
            return availableSpace;
        }
    }

    /** Reads the space of the storage the path is on, on a pool thread when async. */
    public static void queryStorageSpace(android.content.Context context, String path, SpaceCallback callback, boolean async) {
        Runnable query = () -> {
            long[] space = path == null ? null : getStorageSpace(path);
            callback.onSpace(space == null ? null : new SpaceInfo(space[0], space[0] - space[1]));
        };
        if (async) {
            com.pelvorix.android.util.TaskExecutor.executePooled(query);
        } else {
            query.run();
        }
    }
}
