package com.pelvorix.android.icon.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FileObject;

import app.core.FileIconHelper;

/**
 * Shows file icons in image views: the icon of the file's type at once, then, for a file whose
 * type has a thumbnail (pictures, videos, APKs), the picture Glide loads for it (ESAppGlideModule:
 * a picture itself, else what its IconProvider makes), off the main thread. A view reused for another
 * file drops the request of the file before.
 */
public class IconLoader {
    public static void loadIcon(FileObject file, ImageView view) {
        loadThumbnail(file.getDisplayPath(), view, file, FileIconHelper.getIconType(file));
    }

    /** As loadIcon, with the default picture shown until a thumbnail is ready. */
    public static void loadIconWithDefault(FileObject file, ImageView view, int defaultRes) {
        if (FileIconHelper.hasThumbnail(file)) {
            Glide.with(view).clear(view);
            view.setImageResource(defaultRes);
            showThumbnail(file.getDisplayPath(), view, file);
        } else {
            loadIcon(file, view);
        }
    }

    /** The icon of the type (a MimeUtils type code, -1 for a folder). */
    public static void loadTypeIcon(int type, ImageView view, FileObject file) {
        Glide.with(view).clear(view);
        view.setImageResource(file != null && file.isDirectory()
                ? FileIconHelper.getIconResId(file) : FileIconHelper.getIconResId(String.valueOf(type)));
    }

    /** The icon of the key (FileIconHelper's icon key). */
    public static void loadIcon(String key, ImageView view, FileObject file) {
        Glide.with(view).clear(view);
        view.setImageResource(FileIconHelper.getIconResId(key));
    }

    /** As loadThumbnail, with the icon of the key shown first. */
    public static void loadThumbnail(String path, ImageView view, FileObject file, String key) {
        loadIcon(key, view, file);
        showThumbnail(path, view, file);
    }

    public static void loadThumbnail(final String path, final ImageView view, final FileObject file, int type) {
        loadTypeIcon(type, view, file);
        showThumbnail(path, view, file);
    }

    /** The thumbnail through Glide (ESAppGlideModule's loader for files), the icon shown until it is ready. */
    private static void showThumbnail(final String path, final ImageView view, final FileObject file) {
        if (!FileIconHelper.hasThumbnail(file)) {
            return;
        }
        Glide.with(view).load(file).placeholder(view.getDrawable()).into(view);
    }
}
