package app.core;

import android.content.Context;

import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

/**
 * Names the kind of an entry, such as a server's root, for the properties view.
 */
public class FileTypeHelper {

    public static String getTypeName(Context context, String path) throws FileSystemException {
        return FileSystemManager.getInstance().getFileObject(path).getFileType().getTypeName();
    }
}
