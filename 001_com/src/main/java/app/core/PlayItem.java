package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

/**
 * One entry of a play list: the file's path and, once loadInfo has read its tags, its title and
 * artist.
 */
public class PlayItem {
    public final String path;
    public String title;
    public String artist;
    private boolean infoLoaded;

    public PlayItem(String path) {
        this.path = path;
    }

    public boolean isInfoLoaded() {
        return infoLoaded;
    }

    /** Reads the title and artist tags of the file (blocking; call it off the main thread). */
    public void loadInfo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (RuntimeException e) {
            // a file without readable tags shows under its name
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        infoLoaded = true;
    }

    /** The cover picture embedded in the file, or null when it has none. */
    public Bitmap loadCover(Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** A small picture of an image entry, or null when it can't be decoded. */
    public Bitmap getThumbnail(Context context) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, 96, 96);
    }
}
