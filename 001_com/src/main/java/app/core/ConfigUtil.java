package app.core;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.pcs.PcsFileSystem;

/**
 * Addresses of the remote services the app talks to, read from the settings ("service_url_" and
 * the service's name); a service with no address set is not offered.
 */
public class ConfigUtil {
    public static String getServiceUrl(String service) {
        return AppSettings.getInstance().getString("service_url_" + service);
    }

    /** Whether the path is on the cloud drive. */
    public static boolean isCloudPath(String path) {
        return PathUtils2.isPcsPath(path);
    }

    /** A link others can open the cloud file at, or null when the cloud gives none. */
    public static String getShareLink(String path) {
        return PcsFileSystem.getShareLink(path);
    }
}
