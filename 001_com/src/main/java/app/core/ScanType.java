package app.core;

import com.pelvorix.android.util.PathUtils2;

import java.util.ArrayList;

/**
 * A kind of server the LAN scan looks for: its scheme and the TCP port a host answers on. Kind 0
 * (SMB) is scanned first.
 */
public class ScanType {
    public static final ScanType SMB = new ScanType("smb", 445, 0);
    public static final ScanType FTP = new ScanType("ftp", 21, 1);
    /** The ports probed; a setting points the scan at a test server's ports. */
    public static int smbPort = 445;
    public static int ftpPort = 21;

    public final String scheme;
    public final int kind;
    private final int defaultPort;

    private ScanType(String scheme, int defaultPort, int kind) {
        this.scheme = scheme;
        this.defaultPort = defaultPort;
        this.kind = kind;
    }

    public int getPort() {
        return this == SMB ? smbPort : ftpPort;
    }

    /** The kinds to scan for from a page: an SMB page scans for SMB, an FTP page for FTP, else both. */
    public static ArrayList<ScanType> of(String path) {
        ArrayList<ScanType> types = new ArrayList<>();
        if (!PathUtils2.isFtpPath(path)) {
            types.add(SMB);
        }
        if (!PathUtils2.isSmbPath(path)) {
            types.add(FTP);
        }
        return types;
    }

    /** "smb://host/" (or with the port when it isn't the usual one). */
    public String addressOf(String host) {
        return scheme + "://" + host + (getPort() == defaultPort ? "" : ":" + getPort()) + "/";
    }
}
