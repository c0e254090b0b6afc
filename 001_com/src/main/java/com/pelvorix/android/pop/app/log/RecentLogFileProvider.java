/*
 * A FileSystem that lists recently indexed files. listFiles asks ScanIndex for records since a
 * cutoff and wraps each path that still exists in a LocalFile. The cutoff is the later of four
 * weeks before now and the stored log start time. Every other operation returns null or false.
 */
package com.pelvorix.android.pop.app.log;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFile;

import app.core.FileEntity;
import app.core.ScanIndex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentLogFileProvider implements FileSystem {

    // The later of four weeks ago and the stored start time (-1 when unset).
    private long getCutoffTime() {
        long earliest = AppSettings.getInstance().getLogStartTime();
        // Four weeks is 4*7*24*60*60 = 2,419,200 seconds; multiplying by 1000L gives 2,419,200,000
        // ms as a long, and the int product before it stays in range.
        long adjustedMax = new Date().getTime() - 4 * 7 * 24 * 60 * 60 * 1000L;
        // Example: a start time one week ago is later than the four-week mark, so it is kept; an
        // unset start time or one six weeks ago is replaced by the four-week mark.
        if (earliest == -1 || adjustedMax >= earliest) {
            earliest = adjustedMax;
        }
        return earliest;
    }

    @Override
    public List<FileObject> listFiles(FileObject dir, FileObjectFilter filter, TypedMap extra) throws
            FileSystemException {
        List<FileObject> results = new ArrayList<FileObject>();
        File root = null;
        // dir, filter and extra do not change the result; records whose path no longer exists on
        // disk are dropped.
        List<FileEntity> records = ScanIndex.getInstance().getFilesSince(getCutoffTime());
        for (FileEntity record : records) {
            root = new File(record.getPath());
            if (root.exists()) {
                results.add(new LocalFile(root));
            }
        }
        return results;
    }

    @Override
    public FileObject getFileInfo(String path) throws FileSystemException {
        return null;
    }

    @Override
    public InputStream openInputStream(String path) throws
            FileSystemException {
        return null;
    }

    @Override
    public OutputStream createOutputStream(String path, TypedMap extra)
            throws FileSystemException {
        return null;
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append)
            throws FileSystemException {
        return null;
    }

    @Override
    public boolean exists(String path) throws FileSystemException {
        return false;
    }

    @Override
    public boolean delete(String path) throws FileSystemException {
        return false;
    }

}
