/*
 * Rejects objects with no path, and local paths that contain the Android/data/ segment anywhere;
 * every other object is accepted, including non-local paths with that segment.
 */
package com.pelvorix.android.pop.app.finder.data;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;

public class AndroidDataFilter implements FileObjectFilter {

    @Override
    public boolean accept(FileObject fileObject) {
        if (fileObject == null || fileObject.getPath() == null) {
            return false;
        }
        String path = fileObject.getPath();
        if (PathUtils2.isLocalPath(path) && path.contains("Android/data/")) {
            return false;
        }
        return true;
    }
}
