package app.core;

import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a folder through the file-system layer, for the recycle-bin cleaner.
 */
public final class TransferHelper {

    private TransferHelper() {
    }

    public static List<FileObject> listFiles(String path, FileObjectFilter filter) throws FileSystemException {
        List<FileObject> result = new ArrayList<>();
        for (FileObject file : FileSystemManager.getInstance().listFiles(path)) {
            if (filter.accept(file)) {
                result.add(file);
            }
        }
        return result;
    }
}
