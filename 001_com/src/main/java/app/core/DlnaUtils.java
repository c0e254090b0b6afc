package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.model.types.UDN;

/**
 * The phone's DLNA identity and network state: its name, its Wi-Fi address, its renderer's UDN
 * (kept in the preferences, so it stays the same across starts), and the cast metadata that tells
 * this app's renderers who sent a file.
 */
public class DlnaUtils {
    /** The model name this app's renderer announces (DlnaRenderManager). */
    static final String RENDER_MODEL_NAME = "Acme Explorer";

    private static final Pattern DESC = Pattern.compile("<desc[^>]*>([^<]*)</desc>");

    private static Context context;
    private static String ipAddress;
    private static UDN localUdn;

    /** Reads the network state again when reload is set or nothing was read yet. */
    public static synchronized void init(Context c, boolean reload) {
        context = c.getApplicationContext();
        if (reload || ipAddress == null) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            int ip = info == null ? 0 : info.getIpAddress();
            ipAddress = ip == 0 ? null : (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
    }

    /** Whether the phone has a Wi-Fi address to search from. */
    public static boolean isNetworkReady() {
        return ipAddress != null;
    }

    public static String getLocalIpAddress() {
        return ipAddress == null ? "" : ipAddress;
    }

    public static String getFallbackIpAddress() {
        return getLocalIpAddress();
    }

    public static String getLocalDeviceName() {
        return Build.MODEL;
    }

    public static String getHostName() {
        return getLocalDeviceName();
    }

    /** This phone's renderer UDN, made once and kept. */
    public static synchronized UDN getLocalUdn() {
        if (localUdn == null) {
            SharedPreferences prefs = context.getSharedPreferences("dlna", Context.MODE_PRIVATE);
            String id = prefs.getString("udn", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("udn", id).apply();
            }
            localUdn = new UDN(id);
        }
        return localUdn;
    }

    public static UDN createUdn() {
        return getLocalUdn();
    }

    /** Escapes what a URL may not hold (spaces, non-ASCII) and keeps its separators. */
    public static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && c != '%' && c != '"' && c != '<' && c != '>' && c != '#' && c != '\\') {
                sb.append((char) c);
            } else {
                sb.append('%').append(String.format("%02X", c));
            }
        }
        return sb.toString();
    }

    /** DIDL-Lite metadata for a cast: whether the sender runs this app, and the sender's UDN. */
    public static String createMetadata(int esDevice, String deviceUdn) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"-1\" restricted=\"1\">"
                + "<dc:title>" + getLocalDeviceName() + "</dc:title><upnp:class>object.item</upnp:class>"
                + "<desc id=\"cast\" nameSpace=\"urn:pelvorix-com:cast\">is_es_device=" + esDevice + ";device_udn=" + deviceUdn
                + "</desc></item></DIDL-Lite>";
    }

    /** The values createMetadata wrote, or null for other metadata. */
    public static Map<String, String> parseMetadata(String metadata) {
        Matcher m = DESC.matcher(TextUtils.isEmpty(metadata) ? "" : metadata);
        if (!m.find()) {
            return null;
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : m.group(1).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return values;
    }
}
