/*
 * Holds one selection snapshot in a static slot. create replaces the current instance and returns
 * it, and getCurrent returns that instance, or null before the first create.
 */
package com.pelvorix.android.ui.autobackup.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.fs.FileObject;

import java.util.Collections;
import java.util.List;

public class FileSelection {
    private static FileSelection current;

    /**
     * Each list starts as the shared immutable empty list, so callers must assign a new list
     * rather than add to it.
     */
    @NonNull
    public List<FileObject> selectedFiles = Collections.emptyList();

    @NonNull
    public List<FileObject> checkedFiles = Collections.emptyList();

    @NonNull
    public List<FileObject> excludedFiles = Collections.emptyList();

    public FileObject folder;

    public int chooseMode;


    public static FileSelection create() {
        return current = new FileSelection();
    }

    @Nullable
    public static FileSelection getCurrent() {
        return current;
    }
}
