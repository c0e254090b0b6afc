/*
 * Caches one space record, free bytes and block size, fetched through ConfigUtil only when a user
 * is logged in and the network is available. Under a shared lock, an entry with positive freeBytes
 * is returned for every later call whatever path is passed; a zero entry is fetched again on the
 * next call.
 */
package app.core;

import com.pelvorix.android.util.ConnectionUtils;

public class StorageCache {

    public static class CacheEntry {
        public long blockSize;
        public long freeBytes;
        String path;
    }

    static CacheEntry cachedEntry;
    static Object lock = new Object();

    /**
     * 加载空间
     */
    public static CacheEntry loadEntry(String path) {
        synchronized (lock) {
            try {
                if (cachedEntry != null && cachedEntry.freeBytes > 0) {
                    return cachedEntry;
                }
                cachedEntry = new CacheEntry();
                cachedEntry.path = path;
                if (LoginManager.getInstance().isLoggedIn() && ConnectionUtils.isNetworkAvailable()) {
                    try {
                        // s[0] supplies free bytes and s[1] block size.
                        long[] s = ConfigUtil.getSpaceInfo(cachedEntry.path);
                        cachedEntry.blockSize = s[1];
                        cachedEntry.freeBytes = s[0];

                    } catch (Exception e) {
                        e.printStackTrace();
                        cachedEntry.blockSize = 0;
                        cachedEntry.freeBytes = 0;
                    }
                } else {
                    cachedEntry.blockSize = 0;
                    cachedEntry.freeBytes = 0;
                }
            } catch (Exception e) {

            }
            return cachedEntry;
        }
    }

    public static boolean isCached() {
        return cachedEntry != null && cachedEntry.freeBytes > 0;
    }

}
