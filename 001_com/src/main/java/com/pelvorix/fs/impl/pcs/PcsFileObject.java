package com.pelvorix.fs.impl.pcs;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.PathFile;

/** A file on the cloud drive (Baidu PCS), or a link to download from it: its path and name. */
public class PcsFileObject extends PathFile {
    public String fileName;

    public PcsFileObject(String path) {
        super(path, true);
        this.fileName = PathUtils2.getFileName(path);
    }
}
