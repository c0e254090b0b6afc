/*
 * Builds bitmap thumbnails for files through the app's file system layer, for a thumbnail cache
 * base class that stores them as JPEG in a .thumbnails directory. loadThumbnail first tries the
 * file's content stream: a bounds-only decode reads the image size, the stream is rewound or
 * reopened, and decodeSampled then decodes it shrunk by computeSampleSize toward the thumbnail
 * size from FileIconHelper. When no content stream exists, it falls back to a video frame or, for
 * document tree paths on newer Android, a Glide load, then crops the result to 384 by 384.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.util.AppIconUtils;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;
import com.pelvorix.fs.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaThumbnailLoader extends ThumbnailCache {

    private FileSystemManager fileSystem;

    public MediaThumbnailLoader(Context context) {
        super(context);
        fileSystem = FileSystemManager.getInstance(context);
    }

    /**
     * Picks the largest integer downscale for which neither side drops below minSideLength where
     * it was larger. For 4000x3000 and 500 the start is max(8, 6) = 8; 4000/8 = 500 keeps it, but
     * 3000/8 = 375 is too small, so 7 is returned. Results under 2 become 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength) {
        int inWidth = options.outWidth;
        int inHeight = options.outHeight;
        int scale = Math.max(inWidth / minSideLength, inHeight / minSideLength);

        if (scale > 1) {
            if ((scale > 1) && (inWidth > minSideLength)
                    && (inWidth / scale < minSideLength)) {
                scale--;
            }

            if ((scale > 1) && (inHeight > minSideLength)
                    && (inHeight / scale < minSideLength)) {
                scale--;
            }
        }

        return (scale > 1) ? scale : 1;
    }

    /**
     * Expects options already filled by a bounds-only decode, since the sample size comes from
     * outWidth and outHeight; RGB_565 uses two bytes per pixel instead of four and carries no
     * alpha.
     */
    private Bitmap decodeSampled(InputStream inputStream,
                                 BitmapFactory.Options options, int size) throws FileSystemException {
        int sampleSize = computeSampleSize(options, size);
        options.inSampleSize = sampleSize;

        options.inInputShareable = true;
        options.inPurgeable = !AppFlags.lowMemory;
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inTempStorage = new byte[16384];
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        return bitmap;
    }

    @Override
    public String[] getSupportedTypes() {
        return MimeUtils.getSupportedTypes();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    protected Bitmap loadThumbnail(FileObject fileInfo) {
        String path = fileInfo.getPath();
        InputStream stream = null;

        try {

            stream = fileSystem.getContentStream(path);
            Bitmap bitmap = null;
            if (stream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                if (!stream.markSupported()) {
                    stream = new BufferedInputStream(stream);
                }
                // The 2 MB mark lets reset rewind after the bounds pass as long as that pass read
                // no further; otherwise reset throws and the stream is opened again.
                stream.mark(2 * 1024 * 1024);
                BitmapFactory.decodeStream(stream, null, options);
                try {
                    stream.reset();
                } catch (IOException e) {
                    // the stream cannot be reset, so open it again
                    FileUtils.closeSilently(stream);
                    stream = fileSystem.getContentStream(path);
                    if (stream == null) {
                        stream = fileSystem.openInputStream(path);
                    }
                }
                bitmap = decodeSampled(stream, options, FileIconHelper.getThumbnailSize(fileInfo));
                if (bitmap == null) {
                    // A decode that yields nothing falls back to a bundled resource bitmap.
                    bitmap = BitmapFactory.decodeResource(context.getResources(), 2131231719);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 8) {
                    if (Build.VERSION.SDK_INT >= 30 && PathUtils2.isDocumentTreePath(path)) {
                        // on Android 11 and later, document tree paths are loaded through their uri
                        Uri uri = DocumentTreeHelper.toDocumentUri(path);
                        if (uri != null) {
                            bitmap = AppIconUtils.drawableToBitmap((Drawable) Glide.with(context)
                                    .load(uri)
                                    .submit()
                                    .get()
                            );
                        }
                    } else {
                        bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                    }
                    if (bitmap != null) {
                        // Center-crops to 384x384 and recycles the uncropped bitmap.
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                                384, 384, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }
                }
            }
            return bitmap;
        } catch (Throwable t) {
            return null;
        } finally {
            FileUtils.closeSilently(stream);
        }
    }

    @Override
    protected String getCacheDirectory() {
        // Prefers a .thumbnails subdirectory of the base class's cache dir and falls back to one
        // under the context's cache dir when that yields null.
        String cacheDir = PathUtils2.getSubDirectory(getCacheDir(), ".thumbnails", true);
        if (cacheDir == null) {
            cacheDir = PathUtils2.getSubDirectory(context.getCacheDir(), ".thumbnails", false);
        }
        return cacheDir;
    }

    @Override
    protected Bitmap.CompressFormat getCompressFormat(FileObject fileInfo) {
        return Bitmap.CompressFormat.JPEG;
    }

}
