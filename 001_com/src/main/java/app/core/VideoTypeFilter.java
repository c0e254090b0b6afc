/*
 * Matches entries as category 3 and stamps each match with that category through setCategory.
 */
package app.core;

import com.pelvorix.android.util.MimeUtils;

public class VideoTypeFilter extends CategoryFilter {

    public VideoTypeFilter() {
        super(3, "video");
    }

    @Override
    protected boolean matches(FileEntity e) {
        if (e == null) {
            return false;
        }

        boolean match = false;

        String mimeType = e.getExtension();
        if (mimeType == null) {
            return false;
        }

        String path = e.getPath();
        int category = e.getFileType();
        // -1: 文件类型未知, 需按路径判断
        if (category == -1) {
            // Unknown types fall back to the path: only paths that PathMapper finds are checked,
            // and then only a FileTypeRegistry result of 3 matches; all other paths are rejected.
            if (PathMapper.getInstance().find(path) != null) {
                match = FileTypeRegistry.getCategory(path, mimeType) == 3;
            }
        } else {
            match = MimeUtils.isVideo(category);
        }

        if (match) {
            e.setCategory(3);
        }

        return match;

    }
}
