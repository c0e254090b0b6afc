package com.pelvorix.android.icon.loader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FileInfo2;

import app.core.FileIconHelper;
import app.core.IconProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows file icons in image views: the icon of the file's type at once, then, for a file whose
 * type has a thumbnail (pictures, videos, APKs), the picture its IconProvider makes, built off the
 * main thread. A view reused for another file before that is ready keeps the newer file's icon.
 */
public class IconLoader {
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void loadIcon(FileInfo2 file, ImageView view) {
        loadThumbnail(file.getDisplayPath(), view, file, FileIconHelper.getIconType(file));
    }

    /** As loadIcon, with the default picture shown until a thumbnail is ready. */
    public static void loadIconWithDefault(FileInfo2 file, ImageView view, int defaultRes) {
        loadIcon(file, view);
        if (FileIconHelper.hasThumbnail(file)) {
            view.setImageResource(defaultRes);
        }
    }

    /** The icon of the type (a MimeUtils type code, -1 for a folder). */
    public static void loadTypeIcon(int type, ImageView view, FileInfo2 file) {
        view.setTag(R.id.icon_loader_path, null);
        view.setImageResource(file != null && file.isDirectory()
                ? FileIconHelper.getIconResId(file) : FileIconHelper.getIconResId(String.valueOf(type)));
    }

    /** The icon of the key (FileIconHelper's icon key). */
    public static void loadIcon(String key, ImageView view, FileInfo2 file) {
        view.setTag(R.id.icon_loader_path, null);
        view.setImageResource(FileIconHelper.getIconResId(key));
    }

    /** As loadThumbnail, with the icon of the key shown first. */
    public static void loadThumbnail(String path, ImageView view, FileInfo2 file, String key) {
        loadIcon(key, view, file);
        showThumbnail(path, view, file);
    }

    public static void loadThumbnail(final String path, final ImageView view, final FileInfo2 file, int type) {
        loadTypeIcon(type, view, file);
        showThumbnail(path, view, file);
    }

    private static void showThumbnail(final String path, final ImageView view, final FileInfo2 file) {
        if (!FileIconHelper.hasThumbnail(file)) {
            return;
        }
        final IconProvider provider = FileIconHelper.getInstance(view.getContext()).getProviderMap()
                .get(FileIconHelper.getIconKey(file));
        view.setTag(R.id.icon_loader_path, path);
        executor.execute(() -> {
            final Drawable thumbnail = provider.getDefaultIcon(file);
            mainHandler.post(() -> {
                if (thumbnail != null && path.equals(view.getTag(R.id.icon_loader_path))) {
                    view.setImageDrawable(thumbnail);
                }
            });
        });
    }
}
