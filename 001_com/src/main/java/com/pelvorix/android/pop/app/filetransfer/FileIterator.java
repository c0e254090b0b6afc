package com.pelvorix.android.pop.app.filetransfer;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Walks the given files and everything inside the folders among them, each folder before its
 * entries; next() gives null at the end.
 */
public class FileIterator {
    private final Deque<FileObject> pending = new ArrayDeque<>();

    public FileIterator(FileObject file) {
        this(Collections.singletonList(file));
    }

    public FileIterator(List<FileObject> files) {
        for (int i = files.size() - 1; i >= 0; i--) {
            pending.push(files.get(i));
        }
    }

    public FileObject next() {
        FileObject next = pending.poll();
        if (next != null && next.getFileType().isDirectory()) {
            try {
                List<FileObject> children = FileSystemManager.getInstance().listFiles(next.getPath(), true);
                for (int i = children.size() - 1; i >= 0; i--) {
                    pending.push(children.get(i));
                }
            } catch (FileSystemException e) {
                // an unreadable folder is sent empty
            }
        }
        return next;
    }
}
