/*
 * Describes one media item for a gallery: thumbnails, frames and full bitmaps, the backing file or
 * URI, display text, MIME type, size, dimensions, orientation, favorite flag and capture time.
 */
package app.core;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.WorkerThread;

import java.io.File;

/**
 * 缩略图源
 *
 */
public interface GalleryItem {

    /**
     * 获取缩略图
     * @param microThumbnail 是否使用小的
     */
    Bitmap getThumbnail(boolean microThumbnail);

    /**
     * 创建缩略图
     */
    Bitmap createThumbnail(int width, int height);

    /**
     * 获取帧
     */
    Bitmap getFrame(int type, int id, boolean isVideo, boolean useFallback);

    Bitmap getBitmap();

    @WorkerThread
    File getFile();

    /**
     * 获取uri
     */
    Uri getUri();

    /**
     * 获取显示的文件名
     */
    String getDisplayName();

    /**
     * 获取标题
     */
    String getTitle();

    /**
     * 获取类型
     */
    String getMimeType();

    boolean isVideo();

    long getSize();

    /**
     * 获取宽度
     */
    int getWidth();

    /**
     * 获取高度
     */
    int getHeight();

    int getOrientation();

    boolean isFavorite();

    long getDateTaken();
}
