/*
 * Maps saved audio file names to their local paths and builds save paths for downloaded music. The
 * map is built lazily by scanning every audio download folder, and each file is keyed by the part
 * of its path after the last '/'. A singleton holds the map, so clearCache forces the next lookup
 * to rescan the disk. File sizes come from ConfigStore, keyed by the same file name.
 */
package app.core;

import android.text.TextUtils;

import com.fenlerex.screen.recorder.utils.RecorderLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OnlineMusicFileManager {
    /**
     * Key->saved file name
     * value->the local file path
     */
    private Map<String, String> urlToPathMap;
    private static OnlineMusicFileManager instance = null;

    /**
     * Lazily creates the single instance under a class lock.
     */
    public static OnlineMusicFileManager getInstance() {
        synchronized (OnlineMusicFileManager.class) {
            if (null == instance) {
                instance = new OnlineMusicFileManager();
            }
        }
        return instance;
    }

    /**
     * Setting the map to null, not only clearing it, makes the next getCacheMap call rescan the
     * folders.
     */
    public void clearCache() {
        if (urlToPathMap != null) {
            urlToPathMap.clear();
            urlToPathMap = null;
        }
    }

    /**
     * Returns null for an empty argument or when the given string is not a key in the map. The
     * string is used as the key exactly as passed.
     */
    public String getLocalPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            RecorderLog.logInfo("OnlineMusicFileManager", "audio file link:" + url);
            String path = null;

            Map<String, String> map = getCacheMap();
            Set<String> keys = map.keySet();
            if (keys.contains(url)) {
                path = map.get(url);
                RecorderLog.logInfo("OnlineMusicFileManager", "audio filePath:" + path);
            }
            return path;
        } catch (IndexOutOfBoundsException e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the text after the last '/'. For example, "a/b/song.mp3" gives "song.mp3". With no
     * '/', lastIndexOf gives -1, so the whole string is returned.
     */
    public String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileName;
        try {
            int index = url.lastIndexOf("/");
            fileName = url.substring(index + 1);
            RecorderLog.logInfo("OnlineMusicFileManager", "saved audio file name:" + fileName);
            return fileName;
        } catch (IndexOutOfBoundsException e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public Map<String, String> getCacheMap() {
        if (urlToPathMap == null) {
            urlToPathMap = scanSavedFiles();
        }
        return urlToPathMap;
    }

    /**
     * Returns null when fileName is null or no primary download folder is available.
     */
    public String buildSavePath(String fileName) {
        String primaryPath = null;
        if (fileName != null) {
            RecorderLog.logInfo("OnlineMusicFileManager", "saved file name:" + fileName);
            String dirPath = StoragePaths.AudioDownloads.getPrimaryPath();
            if (dirPath == null) {
                return null;
            }
            primaryPath = dirPath + "/" + fileName;
            RecorderLog.logInfo("OnlineMusicFileManager", "saved file path:" + primaryPath);
        }
        return primaryPath;
    }

    /**
     * Returns 0 for an empty URL or when no file name can be taken from it.
     */
    public long getFileSize(String url) {
        if (!TextUtils.isEmpty(url)) {
            String fileName = getFileName(url);
            if (fileName == null) {
                return 0;
            }

            return ConfigStore.getInstance(AppContextHolder.getContext()).getSavedFileSize(fileName);
        }
        return 0;
    }

    /**
     * Folders are scanned in order, so when two folders hold the same file name, the later
     * folder's path wins. An unreadable folder, where listFiles gives null, is skipped.
     */
    public Map<String, String> scanSavedFiles() {
        Map<String, String> paths = new HashMap<>();
        for (String savedDir : StoragePaths.AudioDownloads.getPaths()) {
            if (!TextUtils.isEmpty(savedDir)) {
                RecorderLog.logInfo("OnlineMusicFileManager", "savedDir:" + savedDir);
                File file = new File(savedDir);
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        String filePath = f.getAbsolutePath();
                        String key = getFileName(filePath);
                        RecorderLog.logInfo("OnlineMusicFileManager", "key:" + key);
                        if (key != null) {
                            paths.put(key, filePath);
                        }
                    }
                }
            }
        }

        return paths;
    }
}
