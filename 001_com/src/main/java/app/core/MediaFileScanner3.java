/*
 * Gives FileItemProvider a media-file filter and builds FileEntry3 items from a file's parent
 * path, name, length and modification time.
 */
package app.core;

import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;

import java.io.File;

public class MediaFileScanner3 extends FileItemProvider {
    @Override
    protected LocalFileItem createItem(File file) {

        return new FileEntry3(file.getParent(), file.getName(), file.length(),
                file.lastModified());
    }

    @Override
    protected boolean isMediaFile(File f) {
        if (f.isFile()) {
            String ext = PathUtils2.getExtension(f.getName());
            if (ext == null) {
                return false;
            }
            // A file counts only if it is a regular file with an extension whose lowercase form
            // maps to a known type (not -1), and only if that type is a media type.
            int type = MimeUtils.getFileType(ext.toLowerCase());
            if (type != -1) {
                return MimeUtils.isMediaType(type);
            }
        }
        return false;
    }
}
