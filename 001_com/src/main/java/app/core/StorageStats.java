/*
 * Lazily created singleton that, at construction, sums total and used bytes over all storage roots
 * from block counts. getSpaceInfo instead reads the default storage path afresh on each call.
 */
package app.core;

import java.util.Iterator;
import java.util.List;

public class StorageStats {
    private static StorageStats instance = null;
    private long totalBytes;
    private long usedBytes;

    public static StorageStats getInstance() {
        if (instance == null) {
            synchronized (StorageStats.class) {
                if (instance == null) {
                    instance = new StorageStats();
                }
            }
        }
        return instance;
    }

    private StorageStats() {
        List<String> roots = com.pelvorix.android.util.PathUtils2.getStorageRoots();
        this.totalBytes = 0;
        this.usedBytes = 0;
        Iterator<String> it = roots.iterator();
        long usedPercent = 0;
        while (it.hasNext()) {
            // {block count, available blocks, block size}
            long[] s = com.pelvorix.fs.util.FileUtils.getBlockStats(it.next());
            // Total is blocks times block size and used is (blocks - available) times block size:
            // 1000 blocks, 250 available and 4096-byte blocks give 4,096,000 and 3,072,000.
            this.totalBytes += s[0] * s[2];
            this.usedBytes += (s[0] - s[1]) * s[2];
        }
        if (this.totalBytes != 0) {
            usedPercent = (this.usedBytes * 100) / this.totalBytes;
        }
    }

    public long[] getSpaceInfo() {
        long[] s = com.pelvorix.fs.util.FileUtils.getBlockStats(com.pelvorix.android.pop.AppPaths.getDefaultStoragePath());
        long total = s[0] * s[2];
        long used = (s[0] - s[1]) * s[2];
        // Returned as {total, used}.
        return new long[]{total, used};
    }
}
