package app.core;

import java.io.File;
import java.util.List;

/**
 * Makes the disk scan's entries for the files it finds; a provider for media paths leaves out
 * the files that are no media.
 */
public abstract class FileItemProvider {
    protected List<String> scanPaths;

    public void prepare() {
    }

    public void setScanPaths(List<String> scanPaths) {
        this.scanPaths = scanPaths;
    }

    /** The entry of a scanned file, or null when this provider leaves it out. */
    public LocalFileItem createEntry(File file) {
        return isMediaFile(file) ? createItem(file) : null;
    }

    protected abstract LocalFileItem createItem(File file);

    protected boolean isMediaFile(File file) {
        return true;
    }
}
