package app.core;

import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileInfo2;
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

    public static List<FileInfo2> listFiles(String path, FileObjectFilter filter) throws FileSystemException {
        List<FileInfo2> result = new ArrayList<>();
        for (FileInfo2 file : FileSystemManager.getInstance().listFiles(path)) {
            if (filter.accept(file)) {
                result.add(file);
            }
        }
        return result;
    }
}
