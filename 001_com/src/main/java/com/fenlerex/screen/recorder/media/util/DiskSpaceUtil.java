/*
 * Checks whether the directory that will hold an output file has more usable space than a
 * requested byte count.
 */
package com.fenlerex.screen.recorder.media.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;

public class DiskSpaceUtil {
    public static boolean hasEnoughSpace(@NonNull String outputPath, long needSpace) {
        if (TextUtils.isEmpty(outputPath)) {
            return false;
        }

        File file = new File(outputPath);
        File parentF = file.getParentFile();

        boolean hasSpace = false;

        // A bare file name with no parent, or a parent directory that does not exist, yields false
        // rather than an exception.
        if (parentF != null && parentF.exists()) {
            long available = parentF.getUsableSpace();

            MediaLog.logInfo("DeviceUtil", "need space " + ((float) needSpace / 1024f / 1024f) + "M");
            MediaLog.logInfo("DeviceUtil", "the available space of " + outputPath + " is " + ((float) available / 1024f / 1024f) + "M");
            MediaLog.logInfo("DeviceUtil", "the free space of " + outputPath + " is " + ((float) parentF.getFreeSpace() / 1024f / 1024f) + "M");

            // Strictly greater, and measured as usable space; free space is only logged. Example:
            // needing 100 bytes with exactly 100 usable returns false.
            if (available > needSpace) {
                hasSpace = true;
            }
        }

        return hasSpace;
    }
}
