package app.core;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's storage volumes, each wrapped in a StorageVolumeHelper.
 */
public class StorageVolumeManager {
    private final StorageManager storageManager;

    private StorageVolumeManager(Context context) {
        storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    public static StorageVolumeManager getInstance(Context context) {
        return new StorageVolumeManager(context);
    }

    public List<StorageVolumeHelper> getVolumes() {
        List<StorageVolumeHelper> volumes = new ArrayList<>();
        if (storageManager != null) {
            for (StorageVolume volume : storageManager.getStorageVolumes()) {
                volumes.add(new StorageVolumeHelper(volume));
            }
        }
        return volumes;
    }
}
