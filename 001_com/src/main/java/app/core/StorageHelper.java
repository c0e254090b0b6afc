package app.core;

/**
 * Storage follow-ups for the recorder.
 */
public class StorageHelper {

    /**
     * The saved storage mode is checked against the volumes only while storage may be read, so it
     * is settled again as soon as the permission arrives.
     */
    public static void onStoragePermissionGranted() {
        StoragePaths.getStorageMode();
    }
}
