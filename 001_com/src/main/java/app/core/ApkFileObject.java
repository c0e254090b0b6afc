package app.core;

import com.pelvorix.fs.impl.local.LocalFileObject;

import java.io.File;

/**
 * An APK on storage, which the icon loader shows with the package's own icon.
 */
public class ApkFileObject extends LocalFileObject {

    public ApkFileObject(File file) {
        super(file);
    }
}
