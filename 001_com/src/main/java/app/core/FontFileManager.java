/*
 * Keeps one process-wide map from font file names to absolute paths. getFontMap fills the map
 * lazily by listing the font directories from StoragePaths, and addFont adds entries to that same
 * map. clear drops the map so the next getFontMap call scans again. getFilePath builds the path a
 * font would take in the primary font directory.
 */
package app.core;

import android.text.TextUtils;

import com.fenlerex.screen.recorder.utils.RecorderLog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FontFileManager {
    private static FontFileManager instance;
    private Map<String, String> fontMap;
    /**
     * Creation is guarded by the class lock so concurrent first calls share one instance.
     */
    public static FontFileManager getInstance() {
        synchronized (FontFileManager.class) {
            if (instance == null) {
                instance = new FontFileManager();
            }
        }
        return instance;
    }

    /**
     * 释放
     */
    public void clear() {
        if (this.fontMap != null) {
            this.fontMap.clear();
            this.fontMap = null;
        }
    }

    /**
     * 获取文件名
     */
    public String getFileName(String path, boolean withOutEx) {
        if (!TextUtils.isEmpty(path)) {
            try {
                // start is one past the last slash and end is the last dot: for
                // "/fonts/Roboto.ttf" start is 7 and end 13, giving "Roboto" or "Roboto.ttf". With
                // withOutEx set, a name with no dot (end -1) makes substring throw, so null is
                // returned.
                int start = path.lastIndexOf("/") + 1;
                int end = path.lastIndexOf(".");
                RecorderLog.logInfo("FontFileManager", "get file path:"+path + "start " + start + "end " + end);
                 return  withOutEx ? path.substring(start,end) : path.substring(start);
            } catch (IndexOutOfBoundsException e) {
                if (DebugFlags.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    public Map<String, String> getFontMap() {
        if (fontMap == null) {
            fontMap = scanDefaultDirs();
        }
        return this.fontMap;
    }

    /**
     * 获取文件路径
     */
    public String getFilePath(String fileName, String ex) {
        if (fileName != null) {
            try {
                RecorderLog.logInfo("FontFileManager", "saved file name:"+fileName);
                String savedFontDir = StoragePaths.FontPaths.getPrimaryPath();
                if (savedFontDir == null) {
                    return null;
                }
                // ex is appended as is, so it must carry its own leading dot, e.g. ".ttf".
                String filePath = savedFontDir+"/"+fileName+ex;
                RecorderLog.logInfo("FontFileManager", "saved file path:"+fileName);
                return filePath;
            } catch (IndexOutOfBoundsException e) {
                if (DebugFlags.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public Map<String, String> scanDefaultDirs() {
        return scanDirs(StoragePaths.FontPaths.getPaths(), true);
    }

    public Map<String, String> scanDirs(List<String> dirs, boolean withOutEx) {
        //扫描文件路径
        Map<String, String> map = new ConcurrentHashMap<>();
        for (String savedDir : dirs) {
            if (!TextUtils.isEmpty(savedDir)) {
                RecorderLog.logInfo("FontFileManager", "savedDir:"+savedDir);
                File dir = new File(savedDir);
                // listFiles returns null for a missing or unreadable directory, which is then
                // skipped.
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!file.isDirectory()) {
                            //去除后缀
                            String key = file.getAbsolutePath();
                            String fileName = getFileName(key, withOutEx);
                            RecorderLog.logInfo("FontFileManager", "key:"+key);
                            if (fileName != null) {
                                map.put(fileName, key);
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    public void addFont(String fontName, String fontPath) {
        // Runs the initial scan first, so the added font joins the scanned fonts instead of
        // starting an empty map.
        if (fontMap == null) {
            fontMap = getFontMap();
        }
        fontMap.put(fontName, fontPath);
    }

}
