/*
 * Wraps a storage volume object and reads its path by reflection, choosing the lookup by API
 * level; isEmulated and isRemovable then ask Environment about that path.
 */
package app.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageVolume;

import androidx.annotation.VisibleForTesting;

import java.io.File;
import java.lang.reflect.Method;

public class StorageVolumeHelper {

    /**
     * Held as Object so any API level can pass it; on N and later only a StorageVolume instance
     * yields a path.
     */
    private Object volume;

    public StorageVolumeHelper(Object volume) {
        this.volume = volume;
    }

    public String getPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getPathApi24();
        } else {
            return getPathLegacy();
        }
    }

    @VisibleForTesting
    public String getPathLegacy() {
        if (volume == null) return null;
        // The method is resolved from the class name; any reflection failure is swallowed and
        // gives null.
        try {
            Class<?> aClass = Class.forName("android.os.storage.StorageVolume");
            Method method = aClass.getMethod("getPath");
            return (String) method.invoke(volume);
        } catch (Exception ignored) {
        }
        return null;
    }

    @VisibleForTesting
    @TargetApi(Build.VERSION_CODES.N)
    public String getPathApi24() {
        if (volume instanceof StorageVolume) {
            StorageVolume _volume = (StorageVolume) volume;
            try {
                Method method = _volume.getClass().getMethod("getPath");
                return (String) method.invoke(_volume);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public boolean isEmulated() {
        String path = getPath();
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // False for a null path, a missing file, or an exception from Environment, such as the
        // IllegalArgumentException it throws for a path that is not a storage device.
        if (!file.exists()) return false;
        boolean isEmulated = false;
        try {
            isEmulated = Environment.isExternalStorageEmulated(file);
        } catch (Exception ignored) {
        }
        return isEmulated;
    }

    public boolean isRemovable() {
        String path = getPath();
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) return false;
        boolean isRemovable = false;
        try {
            isRemovable = Environment.isExternalStorageRemovable(file);
        } catch (Exception ignored) {
        }
        return isRemovable;
    }

}
