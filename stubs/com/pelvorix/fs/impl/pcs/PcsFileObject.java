package com.pelvorix.fs.impl.pcs;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.PathFile;

/**
 * Stand-in for a file on the cloud drive (Baidu PCS, a remote service not rebuilt): its path and
 * name only.
 */
public class PcsFileObject extends PathFile {
    public String fileName;

    public PcsFileObject(String path) {
        super(path, true);
        this.fileName = PathUtils2.getFileName(path);
    }
}
