package app.core;

import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;

/**
 * The filter a backup of type 2 (videos) lists its source folders with: their videos and sub-folders.
 */
public class MergeHandler implements FileObjectFilter {
    @Override
    public boolean accept(FileObject info) {
        return info.isDirectory() || (MediaTypeUtil.getMediaType(info.getPath()) & MediaTypeUtil.VIDEO) != 0;
    }
}
