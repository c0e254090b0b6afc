/*
 * Holds one process-wide intro/outro info object and turns template folders into a lookup from
 * bare file name to absolute path. listTemplateFiles asks StoragePaths for the directories behind
 * a folder key, and scanFiles then reads the plain files directly inside each directory, without
 * recursing. Each file is keyed by its name with the directory and extension removed. clear drops
 * the held info and also removes the "IntroOutroFileManager" entry from the key-value store.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.inoutro;

import android.text.TextUtils;

import app.core.AppContextHolder;
import app.core.DebugFlags;
import app.core.KeyValueStore;
import app.core.StoragePaths;
import app.core.VideoEditPlayerInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntroOutroFileManager {
    private static IntroOutroFileManager instance;
    private VideoEditPlayerInfo.IntroAndOutroInfo currentInfo;

    /**
     * Takes the text between the last slash and the last dot, so "/a/b/intro1.mp4" gives "intro1".
     * With no slash the name starts at index 0. With no dot, or a dot only before the last slash
     * as in "/a.b/c", substring throws and the method returns null.
     */
    private String getFileNameWithoutExtension(String file) {
        if (!TextUtils.isEmpty(file)) {
            try {
                return file.substring(file.lastIndexOf("/") + 1, file.lastIndexOf("."));
            } catch (IndexOutOfBoundsException e) {
                if (DebugFlags.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static IntroOutroFileManager getInstance() {
        // Creates the instance lazily. The second null check inside the lock stops two threads
        // that both passed the first check from each building an instance.
        if (instance == null) {
            synchronized (IntroOutroFileManager.class) {
                if (instance == null) {
                    instance = new IntroOutroFileManager();
                }
            }
        }
        return instance;
    }

    public void clear() {
        currentInfo = null;
        KeyValueStore.getInstance(AppContextHolder.getContext()).remove("IntroOutroFileManager");
    }

    public Map<String, String> listTemplateFiles(String folder) {
        List<String> pathList = StoragePaths.PathResolver.getPathsFor(folder);
        return scanFiles(pathList);
    }

    public VideoEditPlayerInfo.IntroAndOutroInfo getInfo() {
        return currentInfo;
    }

    public Map<String, String> scanFiles(List<String> paths) {
        Map<String, String> table = new HashMap<>();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                File dir = new File(path);
                // listFiles gives null when the path is not a readable directory, and such a path
                // is skipped.
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (!f.isDirectory()) {
                            String absolutePath = f.getAbsolutePath();
                            String name = getFileNameWithoutExtension(absolutePath);
                            if (name != null) {
                                // Files with the same base name, whether in the same or a later
                                // directory, overwrite the earlier entry, so the last one listed
                                // wins.
                                table.put(name, absolutePath);
                            }
                        }
                    }
                }
            }
        }
        return table;
    }

    public void setInfo(VideoEditPlayerInfo.IntroAndOutroInfo info) {
        currentInfo = info;
    }
}
