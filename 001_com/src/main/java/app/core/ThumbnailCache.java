/*
 * Abstract base for cached file thumbnails. Subclasses supply the cache directory and the
 * thumbnail decoding, and may change the format, the quality and which files are cacheable.
 * getDefaultIcon is the main path: it reuses a cache file, renames an older hash-named file into
 * the new name, or decodes, saves and returns a fresh bitmap. The EXIF rotation of the source is
 * applied before display, never to the saved pixels. Paths combine the directory fixed at
 * construction with a FileIconHelper name or a path hash.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.fs.util.FileUtils;
import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.utils.ExifHelper;
import com.pelvorix.android.util.PathUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public abstract class ThumbnailCache implements IconProvider {
    protected Context context;
    private String cacheDir;

    protected ThumbnailCache(Context mContext) {
        context = mContext;
        // getCacheDirectory is called from this constructor, so a subclass override runs before
        // the subclass's own fields are initialised; cacheDir is never reassigned afterwards.
        cacheDir = getCacheDirectory();
    }

    /**
     * 重叠合成2个图片,底图大于重叠图片
     */
    public static Bitmap overlay(Bitmap down, Bitmap up) {
        // Either bitmap being null yields null rather than a partial image.
        if (null == down || null == up) {
            return null;
        }
        int downWidth = down.getWidth();
        int downHeight = down.getHeight();
        int upWidth = up.getWidth();
        int upHeight = up.getHeight();

        // create a mutable mBitmap
        Bitmap bitmap = Bitmap.createBitmap(downWidth, downHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // draw background
        canvas.drawBitmap(down, 0, 0, null);
        // draw foreground in the center
        canvas.drawBitmap(up, (downWidth - upWidth) / 2, (downHeight - upHeight) / 2, null);
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    public static void copyFile(String string, String destDir) {
        FileInputStream fis = null;
        try {
            // The destination is deleted first so the copy replaces it; any exception is
            // swallowed, and the input stream is closed in finally.
            new File(destDir).delete();
            fis = new FileInputStream(new File(string));
            FileUtils.copyToFile(fis, new File(destDir));
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(fis);
        }
    }

    /**
     * Decodes the cache file in RGB_565, half the memory of ARGB_8888, then rotates it by the
     * source file's EXIF angle. Any decode failure or Throwable gives null.
     */
    private Drawable loadCachedDrawable(FileObject fileInfo) {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inInputShareable = true;
            opt.inPurgeable = !AppFlags.purgeableDisabled;
            opt.inJustDecodeBounds = false;
            opt.inDither = false;
            opt.inTempStorage = new byte[16 * 1024];
            opt.inPreferredConfig = Bitmap.Config.RGB_565;

            String path = getCacheFile(fileInfo).getAbsolutePath();
            Bitmap b = BitmapFactory.decodeFile(path, opt);
            if (b == null) {
                return null;
            }

            int rotation = ExifHelper.getRotation(fileInfo.getDisplayPath());
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                Bitmap rotationBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
                // Only the rotated copy is returned, so the unrotated bitmap is recycled at once.
                b.recycle();
                b = rotationBitmap;
            }

            return new BitmapDrawable(context.getResources(), b);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A null bitmap writes nothing. Failing to open the file propagates to the caller, and the
     * stream is closed in finally.
     */
    private void saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat format) throws Throwable {
        if (bitmap == null) return;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            bitmap.compress(format, getQuality(), fos);
        } finally {
            FileUtils.closeQuietly(fos);
        }
    }

    @Override
    public Drawable getIcon(FileObject fileInfo, String defaultPath) {
        // Copies the file keyed by path hash plus modified time, if it exists, onto the path-hash
        // key of defaultPath; the method always returns null.
        String modified = buildModifiedKey(fileInfo);
        String from = buildPathForKey(defaultPath);
        File f = new File(modified);
        if (f.exists()) {
            copyFile(modified, from);
        }
        return null;
    }

    @Override
    public boolean hasIcon(FileObject fileInfo) {
        // An older hash-named file counts as the icon when this file does not use the new naming,
        // and any new-named file is deleted then; otherwise only the new-named file counts.
        if (LocalFile.exists(buildPathForKey(fileInfo.getDisplayPath())) && !FileIconHelper.usesNewCacheName(fileInfo)) {
            if (LocalFile.exists(buildCachePath(fileInfo))) {
                new File(buildCachePath(fileInfo)).delete();
            }
            return true;
        } else
            return LocalFile.exists(buildCachePath(fileInfo));
    }

    @Override
    public Drawable getDefaultIcon(FileObject fileInfo) {
        if (!isCacheable(fileInfo)) {
            return null;
        }

        final File thumb = getCacheFile(fileInfo);
        // Locking on the FileObject stops two callers holding the same instance from generating or
        // renaming the same thumbnail at once.
        synchronized (fileInfo) {
            if (!thumb.exists()) {
                //兼容旧的缓存方式
                boolean rename = false;
                if (!FileIconHelper.usesNewCacheName(fileInfo)) {
                    String oldPath = buildPathForKey(fileInfo.getDisplayPath());
                    File oldFile = new File(oldPath);
                    if (oldFile.exists()) {
                        // A failed rename deletes the old file, and the thumbnail is then
                        // generated afresh below.
                        rename = oldFile.renameTo(thumb.getAbsoluteFile());
                        if (!rename) {
                            oldFile.delete();
                        }
                    }
                }

                // After a successful rename, control falls through to loadCachedDrawable at the
                // end.
                if (!rename) {
                    Bitmap bitmap = loadThumbnail(fileInfo);
                    if (bitmap == null) {
                        return null;
                    }

                    // 竟然真的有wbmp,就硬缩放一下好了
                    if (fileInfo.getDisplayPath().endsWith(".wbmp")) {
                        // wbmp images are forced to a square of the thumbnail size; with w 96, a
                        // 200x100 image becomes 96x96.
                        int w = FileIconHelper.getThumbnailSize(fileInfo);
                        Bitmap compressBitmap = scaleBitmap(bitmap, w, w);
                        // createBitmap can return the source itself, so the original is recycled
                        // only when a new bitmap was made.
                        if (compressBitmap != bitmap) {
                            bitmap.recycle();
                        }
                        bitmap = compressBitmap;
                    }

                    // A save failure is ignored and the bitmap is still returned, so the next call
                    // finds no cache file and decodes again.
                    try {
                        saveBitmap(bitmap, thumb.getAbsolutePath(), getCompressFormat(fileInfo));
                    } catch (Throwable e1) {
                    }

                    // A recycled bitmap is not returned; control falls to loading the cache file
                    // instead.
                    if (!bitmap.isRecycled()) {

                        int rotation = ExifHelper.getRotation(fileInfo.getDisplayPath());
                        if (rotation != 0) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(rotation);
                            Bitmap rotationBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                            bitmap.recycle();
                            bitmap = rotationBitmap;
                        }

                        return new BitmapDrawable(context.getResources(), bitmap);
                    }
                }
            }
        }
        // Reached when a cache file already existed, an old file was renamed into place, or the
        // fresh bitmap was recycled.
        return loadCachedDrawable(fileInfo);
    }

    protected File getCacheFile(FileObject fileInfo) {
        String cachePath = buildCachePath(fileInfo);
        return new File(cachePath);
    }

    protected File getCacheDir() {
        return new File(AppConstants.CACHE_PATH);
    }

    abstract protected Bitmap loadThumbnail(FileObject fileInfo);

    abstract protected String getCacheDirectory();

    protected Bitmap.CompressFormat getCompressFormat(FileObject fileInfo) {
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * Passed to Bitmap.compress on a 0 to 100 scale; PNG ignores it.
     */
    protected int getQuality() {
        return 50;
    }

    protected boolean isCacheable(FileObject fileInfo) {
        return true;
    }

    /**
     * path+modified作为key
     */
    protected String buildModifiedKey(FileObject fileInfo) {
        String path = PathUtils2.normalizePath(fileInfo.getDisplayPath());
        // The hash and the modified time are joined without a separator; hash 123 and time 456
        // give cacheDir/123456.
        String key = cacheDir + "/" + String.valueOf(path.hashCode()) + fileInfo.lastModified();
        return key;
    }

    protected String buildCachePath(FileObject fileInfo) {
        return cacheDir + "/" + FileIconHelper.getCacheFileName(fileInfo);
    }

    protected String buildPathForKey(String path) {
        // Uses String.hashCode of the raw path; unlike buildModifiedKey, the path is not
        // normalised first.
        return cacheDir + "/" + String.valueOf(path.hashCode());
    }

    public Bitmap scaleBitmap(Bitmap original, int newWidth, int newHeight) {
        int orgWidth = original.getWidth();
        int orgHeight = original.getHeight();
        // calculate the scale
        float widthScale = newWidth / (float) orgWidth;
        // Width and height scale independently, so aspect ratio is not kept; 200x100 to 50x50 uses
        // 0.25 and 0.5. The filter flag smooths the result.
        float heightScale = newHeight / (float) orgHeight;

        // create matrix for the mBitmap manipulation
        Matrix matrix = new Matrix();
        // resize the mBitmap
        matrix.postScale(widthScale, heightScale);
        // recreate the new mBitmap
        return Bitmap
                .createBitmap(original, 0, 0, orgWidth, orgHeight, matrix, true);
    }
}
