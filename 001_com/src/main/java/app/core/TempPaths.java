/*
 * Maps a video path to a hidden .moov folder beside it: /a/b/clip.mp4 becomes
 * /a/b/.moov/clip.mp4.moov.
 */
package app.core;

import java.io.File;

public class TempPaths {
    public static String getMoovPath(String videoPath) {
        File file = new File(videoPath);
        String moovPath = file.getParent() + File.separator + ".moov";
        moovPath += File.separator + file.getName() + ".moov";
        return moovPath;
    }

}
