package app.core;

import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;

/**
 * The filter a backup of type 4 (folders) lists its source folders with: every file and
 * sub-folder.
 */
public class SkipHandler implements FileObjectFilter {
    @Override
    public boolean accept(FileObject info) {
        return true;
    }
}
