/*
 * Saves the storage path's free space, taken as the product of the second and third storage info
 * entries, together with the current time in milliseconds, into feature settings.
 */
package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.fs.util.FileUtils;

public class AnalysisHeadRecorder {

    public static void recordHeadMemory() {
        long[] memory = FileUtils.getStorageInfo(AppPaths.getStoragePath());
        long availableSize = memory[1] * memory[2];
        FeatureSettings appSettings = FeatureSettings.getInstance();
        appSettings.putLong("sdcard_available_memory_analysis_head_view", availableSize);
        appSettings.putLong("sdcard_topview_show_date", System.currentTimeMillis());
    }
}
