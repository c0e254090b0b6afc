package com.fenlerex.screen.recorder.media.util;

import java.io.File;

public class RecordingPaths {
    /**
     * Return the hidden ".recording" directory inside the given directory, or next to
     * the given file if the path is not a directory.
     *
     * @param targetDir The target directory for storing the recording file.
     * @return The path of the ".recording" directory.
     */
    public static String getRecordingDir(String targetDir) {
        File dir = new File(targetDir);
        // A path that does not exist also counts as not a directory, so its parent is used;
        // getParent can return null, which gives "null/.recording".
        if (!dir.isDirectory()) {
            targetDir = dir.getParent();
        }
        return targetDir + File.separator + ".recording";
    }
}
