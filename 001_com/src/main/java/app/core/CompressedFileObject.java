package app.core;

import com.pelvorix.fs.impl.local.LocalFileObject;

import java.io.File;

/**
 * An archive on storage, which the icon loader shows with the archive icon.
 */
public class CompressedFileObject extends LocalFileObject {

    public CompressedFileObject(File file) {
        super(file);
    }
}
