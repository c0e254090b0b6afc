package app.core;

import com.pelvorix.fs.FileFilter2;
import com.pelvorix.fs.FileInfo2;

/**
 * The filter a backup of type 4 (folders) lists its source folders with: every file and
 * sub-folder.
 */
public class SkipHandler implements FileFilter2 {
    @Override
    public boolean accept(FileInfo2 info) {
        return true;
    }
}
