package app.core;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;

import java.io.File;

/**
 * Makes the disk scan's entries for files under a granted document tree, whose size and time come
 * from the document provider rather than from java.io.
 */
public class AltFileProvider extends FileItemProvider {
    @Override
    protected LocalFileItem createItem(File file) {
        FileObject document = DocumentTreeHelper.queryDocument(file.getPath());
        if (document == null) {
            return null;
        }
        return new LocalFileItem(file.getPath(), document.length(), document.lastModified());
    }
}
