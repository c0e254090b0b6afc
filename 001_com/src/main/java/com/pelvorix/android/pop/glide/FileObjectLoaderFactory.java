package com.pelvorix.android.pop.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.view.ImageFileGridViewWrapper;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.IoUtils;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import app.core.FileIconHelper;
import app.core.IconProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class FileObjectLoaderFactory implements ModelLoaderFactory<FileObject, InputStream> {

    private static InputStream drawableToStream(@Nullable Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] bitmapData = outputStream.toByteArray();
            return new ByteArrayInputStream(bitmapData);
        } catch (Exception e) {
            Logger.log(e.toString());
        }
        return null;
    }


    @NonNull
    @Override
    public ModelLoader<FileObject, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new ThumbnailModelLoader();
    }

    @Override
    public void teardown() {
    }


    static class ThumbnailStreamFetcher implements com.bumptech.glide.load.data.DataFetcher<InputStream> {

        private final FileObject file;
        private InputStream stream;

        public ThumbnailStreamFetcher(@NonNull FileObject file, int width, int height, @NonNull com.bumptech.glide.load.Options options) {
            this.file = file;
        }

        @Override
        public void cleanup() {
            IoUtils.closeQuietly(stream);
            stream = null;
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            if (!FileIconHelper.supportsThumbnail(file)) {
                callback.onLoadFailed(new UnsupportedThumbnailException("Thumbnail not supported.", file));
                return;
            }
            try {
                // Image files that exist locally are streamed as they are
                if (MimeUtils.isImageFile(file.getDisplayPath()) && FileIconHelper.isShowThumbnailEnabled()) {
                    String path = file.getDisplayPath();
                    File f = new File(path);
                    if (f.exists()) {
                        stream = new FileInputStream(path);
                        callback.onDataReady(stream);
                        return;
                    }
                }
                if (!FileIconHelper.isShowThumbnailEnabled()) {
                    callback.onLoadFailed(new UnsupportedThumbnailException("Show Thumbnail is OFF.", file));
                    return;
                }
                int type = MimeUtils.getFileTypeId(file);
                IconProvider iconProvider = FileIconHelper.getInstance(FexApplication.getInstance()).getProviderMap().get(String.valueOf(type));
                if (iconProvider == null) {
                    callback.onLoadFailed(new UnsupportedThumbnailException("No ThumbnailProvider found.", file));
                    return;
                }
                Drawable d = iconProvider.getDefaultIcon(file);
                if (d != null) {
                    callback.onDataReady(drawableToStream(d));
                } else {
                    callback.onLoadFailed(new UnsupportedThumbnailException("ThumbnailProvider got NULL.", file));
                }
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }
    }

    static class ThumbnailModelLoader implements ModelLoader<FileObject, InputStream> {

        @Nullable
        @Override
        public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull FileObject fileObject, int width, int height, @NonNull com.bumptech.glide.load.Options options) {
            if (FileIconHelper.isShowThumbnailEnabled() && fileObject.getFileType().isDirectory() && (PathUtils2.isLocalPath(fileObject.getPath()) || PathUtils2.isRemotePath(fileObject.getPath()))) {
                fileObject = ImageFileGridViewWrapper.resolveThumbnailFile(fileObject, false);
            }
            // The cache key combines the path with the modification time
            return new ModelLoader.LoadData<>(
                    new ObjectKey(fileObject.getPath() + '\u0000' + fileObject.lastModified()),
                    new ThumbnailStreamFetcher(fileObject, width, height, options));
        }

        @Override
        public boolean handles(@NonNull FileObject fileObject) {
            return true;
        }
    }

    static class UnsupportedThumbnailException extends Exception {

        public final String message;
        public final FileObject fileObject;

        UnsupportedThumbnailException(String message, FileObject fileObject) {
            this.message = message;
            this.fileObject = fileObject;
        }

        @NonNull
        @Override
        public String toString() {
            return "UnsupportedThumbnailException{" +
                    "message='" + message + '\'' +
                    ", fileObject=" + fileObject +
                    '}';
        }
    }
}
