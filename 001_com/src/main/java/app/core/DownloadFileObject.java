package app.core;

import com.pelvorix.fs.impl.local.LocalFileObject;

import java.io.File;

/**
 * A downloaded file, which the icon loader shows with the icon of its type.
 */
public class DownloadFileObject extends LocalFileObject {

    public DownloadFileObject(LocalFileObject file) {
        super(new File(file.getPath()));
    }
}
