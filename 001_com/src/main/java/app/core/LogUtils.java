package app.core;

/**
 * The DLNA renderer's log; like DlnaLog, it writes only while DlnaLog.enabled is set.
 */
public class LogUtils {
    public static void debug(String msg) {
        DlnaLog.logWithTag("DLNA-render", msg);
    }

    public static void info(String msg) {
        DlnaLog.logWithTag("DLNA-render", msg);
    }

    public static void trace(String msg) {
        DlnaLog.logWithTag("DLNA-render", msg);
    }
}
