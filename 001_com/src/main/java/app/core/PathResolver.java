package app.core;

import java.io.File;
import java.io.IOException;

/**
 * Finds the local file behind a path that a page or category shows under its own scheme, such as
 * "apk:///sdcard/Download/a.apk".
 */
public class PathResolver {

    /** The canonical local path of the file after "scheme://", or null when no such file exists. */
    public static String resolveLocalPath(String path) throws IOException {
        int index = path.indexOf("://");
        File file = new File(index < 0 ? path : path.substring(index + 3));
        return file.isFile() ? file.getCanonicalPath() : null;
    }
}
