package app.core;

import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;

/**
 * The filter a backup of type 1 (images) lists its source folders with: their images and sub-folders.
 */
public class OverwriteHandler implements FileObjectFilter {
    @Override
    public boolean accept(FileObject info) {
        return info.isDirectory() || (MediaTypeUtil.getMediaType(info.getPath()) & MediaTypeUtil.IMAGE) != 0;
    }
}
