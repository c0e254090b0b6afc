package com.pelvorix.fs.util;

import java.io.File;

/**
 * The block-rounded size and category counts of one file or folder, counted when it is made.
 */
public class FileSizeCounter extends FileScanner {

    public FileSizeCounter(File file, long blockSize) {
        this(file, blockSize, null);
    }

    public FileSizeCounter(File file, long blockSize, ProgressListener listener) {
        super(listener, blockSize);
        scan(file);
    }
}
