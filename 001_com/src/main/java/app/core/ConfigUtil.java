package app.core;

import com.pelvorix.android.pop.AppSettings;

/**
 * Addresses of the remote services the app talks to, read from the settings ("service_url_" and
 * the service's name); a service with no address set is not offered.
 */
public class ConfigUtil {
    public static String getServiceUrl(String service) {
        return AppSettings.getInstance().getString("service_url_" + service);
    }
}
