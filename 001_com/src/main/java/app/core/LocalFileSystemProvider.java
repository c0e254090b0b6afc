/*
 * Lazily created single instance of the base provider that wraps each local file object in a
 * LocalFileInfo.
 */
package app.core;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.LocalFileObject;

public class LocalFileSystemProvider extends BaseFileSystemProvider {
    private static LocalFileSystemProvider instance = null;
    private LocalFileSystemProvider() {
        super(6);
    }
    /**
     * Created on the first call and reused afterwards.
     */
    public static LocalFileSystemProvider getInstance() {
        if (instance == null) {
            instance = new LocalFileSystemProvider();
        }
        return instance;
    }
    @Override
    protected FileObject createFileInfo(LocalFileObject file) {
        return new LocalFileInfo(file);
    }
}
