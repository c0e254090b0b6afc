package app.core;

import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileInfo2;

/**
 * The filter a backup of type 2 (videos) lists its source folders with: their videos and sub-folders.
 */
public class MergeHandler implements FileObjectFilter {
    @Override
    public boolean accept(FileInfo2 info) {
        return info.isDirectory() || (MediaTypeUtil.getMediaType(info.getPath()) & MediaTypeUtil.VIDEO) != 0;
    }
}
