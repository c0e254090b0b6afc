/*
 * Accepts a file object only when PathUtils2 finds its path to be a system, system app or system
 * data path; a null object or null path is rejected.
 */
package com.pelvorix.android.pop.app.finder.data;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;

public class SystemFileFilter implements FileObjectFilter {
    @Override
    public boolean accept(FileObject fileObject) {
        if(fileObject == null || fileObject.getPath() == null) {
            return false;
        }
        String path = fileObject.getPath();
        return PathUtils2.isSystemPath(path) || PathUtils2.isSystemAppPath(path) || PathUtils2.isSystemDataPath(path);
    }
}
