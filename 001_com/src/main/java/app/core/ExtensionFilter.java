package app.core;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the files of one media kind by their extension: 1 pictures (screenshots, edited
 * pictures, GIFs), 2 videos.
 */
public class ExtensionFilter implements FileFilter {
    private static final String[] PICTURES = {".png", ".jpg", ".jpeg", ".gif"};
    private static final String[] VIDEOS = {".mp4"};

    private final String[] extensions;

    public ExtensionFilter(int type) {
        extensions = type == 1 ? PICTURES : VIDEOS;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
