package app.core;

import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;

/**
 * The filter a backup of type 3 (music) lists its source folders with: their audio files and sub-folders.
 */
public class RenameHandler implements FileObjectFilter {
    @Override
    public boolean accept(FileObject info) {
        return info.isDirectory() || (MediaTypeUtil.getMediaType(info.getPath()) & MediaTypeUtil.AUDIO) != 0;
    }
}
