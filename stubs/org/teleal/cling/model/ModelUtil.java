/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model;

/** Model helpers. */
public class ModelUtil {
    /** Whether this runs on Android's emulator, whose network announcements are not followed. */
    public static final boolean ANDROID_EMULATOR = "goldfish".equals(android.os.Build.HARDWARE);

    /** Seconds as H:MM:SS, e.g. 125 is 0:02:05. */
    public static String toTimeString(long seconds) {
        return org.jupnp.model.ModelUtil.toTimeString(seconds);
    }
}
