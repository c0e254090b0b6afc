package com.pelvorix.android.view;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.util.ItemFilter;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFile;

import app.core.FileBrowserHost;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pictures by album: "gallery://local/buckets/" lists the folders that hold pictures (from the
 * MediaStore), each with its first picture as "thumb-file"; opening one lists its pictures. Used
 * as an explorer page and in the gallery picker dialogs (pickMode).
 */
public class ImageFileGridViewWrapper extends FileGridViewWrapper {

    public static final String BUCKETS = "gallery://local/buckets/";

    public ImageFileGridViewWrapper(Context context, FileBrowserHost comparator, Callbacks callbacks, boolean pickMode) {
        super(context, comparator, callbacks);
        setFileFilter(file -> file.isDirectory() || MimeUtils.isImage(file.getName()));
        setViewMode(0);
    }

    public void openPath(String path) {
        browseTo(path);
    }

    @Override
    protected List<FileObject> listFiles(FileObject folder, TypedMap params) throws FileSystemException {
        if (!PathUtils2.isGalleryPath(folder.getPath())) {
            List<FileObject> files = new ArrayList<>();
            for (FileObject f : super.listFiles(folder, params)) {
                if (!f.isDirectory()) {
                    files.add(f);
                }
            }
            return files;
        }
        Map<String, String> firstPictureOfFolder = new LinkedHashMap<>();
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                String parent = path == null ? null : new File(path).getParent();
                if (parent != null && !firstPictureOfFolder.containsKey(parent) && new File(path).exists()) {
                    firstPictureOfFolder.put(parent, path);
                }
            }
        }
        List<FileObject> buckets = new ArrayList<>();
        for (Map.Entry<String, String> e : firstPictureOfFolder.entrySet()) {
            LocalFile bucket = LocalFile.fromPath(e.getKey());
            if (bucket != null) {
                bucket.putExtra("thumb-file", e.getValue());
                buckets.add(bucket);
            }
        }
        return buckets;
    }

    private boolean upEnabled = true;

    /** At the album list, or the first folder the page showed. */
    public boolean isAtRoot() {
        return rootFiles.isEmpty() || fileInfo == rootFiles.get(0);
    }

    public void setUpEnabled(boolean enabled) {
        upEnabled = enabled;
    }

    /** The dialog's up button: to the album list, when not there already. */
    @Override
    public FileObject goUp() {
        return upEnabled && !isAtRoot() ? getParentFile() : null;
    }

    /** From an album, back goes to the album list. */
    @Override
    public FileObject getParentFile() {
        FileObject root = rootFiles.isEmpty() ? null : rootFiles.get(0);
        if (root != null && PathUtils2.isGalleryPath(root.getPath()) && fileInfo != root) {
            browseTo(root);
            return root;
        }
        return super.getParentFile();
    }

    /** An album shows its first picture. */
    @Override
    protected void onBindDetailItem(BaseViewHolder holder, int position) {
        FileObject file = getItemAt(position);
        if (file.getExtra("thumb-file") != null) {
            IconLoader.loadIcon(resolveThumbnailFile(file, false), ((DetailItemViewHolder) holder).iconView);
        }
    }

    /** The picture whose thumbnail stands for file: an album's first picture, else the file. */
    public static FileObject resolveThumbnailFile(FileObject file, boolean create) {
        Object thumb = file.getExtra("thumb-file");
        if (thumb instanceof String) {
            FileObject picture = LocalFile.fromPath((String) thumb);
            if (picture != null) {
                return picture;
            }
        }
        return file;
    }

    /** The picture a folder shows: its first file the filter takes; a file shows itself. */
    public static String getThumbnailFile(FileObject file, ItemFilter<FileObject> filter) {
        try {
            for (FileObject child : file.isDirectory() ? LocalFile.listFiles(file.getPath(), FileObjectFilter.ACCEPT_ALL)
                    : new ArrayList<FileObject>()) {
                if (filter.accept(child)) {
                    return child.getPath();
                }
            }
        } catch (FileSystemException ignored) {
        }
        return file.getPath();
    }

    public View getNotificationView() {
        return footerView;
    }

    public void refreshView(boolean reload) {
        if (reload) {
            refresh();
        } else {
            notifyDataChanged();
        }
    }
}
