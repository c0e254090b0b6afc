/*
 * File object built either from a path string or from a parent object plus a child name, adding a
 * slash only when the parent value lacks a trailing one.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.PathUtils2;

public class PathFile extends BaseFileObject {
    /**
     * Name is the last path segment; only a path ending in a slash has its type set here, from
     * FileType.fromPath, otherwise the base class value stays.
     */
    public PathFile(String path) {
        super(path);
        this.name = PathUtils2.getFileName(path);
        if (path.endsWith("/")) {
            this.fileType = FileType.fromPath(path);
        }
    }

    /**
     * isFile picks FILE or FOLDER directly instead of inspecting the path.
     */
    public PathFile(String path, boolean isFile) {
        super(path);
        this.name = PathUtils2.getFileName(path);
        if (isFile) {
            this.fileType = FileType.FILE;
        } else {
            this.fileType = FileType.FOLDER;
        }
    }

    /**
     * Path and display path are joined separately, so parent "/sdcard" and child "a.txt" give
     * "/sdcard/a.txt", as does parent "/sdcard/".
     */
    public PathFile(FileObject parent, String childName) {
        // When both parent paths are equal, one joined string serves as both path and display
        // path.
        if (parent.getPath().equals(parent.getDisplayPath())) {
            StringBuilder sb;
            if (parent.getPath().endsWith("/")) {
                sb = new StringBuilder();
                sb.append(parent.getPath());
            } else {
                sb = new StringBuilder();
                sb.append(parent.getPath());
                sb.append("/");
            }
            sb.append(childName);
            String childPath = sb.toString();
            this.path = childPath;
            this.displayPath = childPath;
            return;
        }
        StringBuilder pathBuilder;
        StringBuilder displayPathBuilder;
        if (parent.getPath().endsWith("/")) {
            pathBuilder = new StringBuilder();
            pathBuilder.append(parent.getPath());
        } else {
            pathBuilder = new StringBuilder();
            pathBuilder.append(parent.getPath());
            pathBuilder.append("/");
        }
        pathBuilder.append(childName);
        this.path = pathBuilder.toString();
        if (parent.getDisplayPath().endsWith("/")) {
            displayPathBuilder = new StringBuilder();
            displayPathBuilder.append(parent.getDisplayPath());
        } else {
            displayPathBuilder = new StringBuilder();
            displayPathBuilder.append(parent.getDisplayPath());
            displayPathBuilder.append("/");
        }
        displayPathBuilder.append(childName);
        this.displayPath = displayPathBuilder.toString();
    }
}
