package com.pelvorix.fs.impl.media;

import android.media.MediaMetadataRetriever;

/**
 * Looks inside a media file.
 */
public class MediaChecker {

    /** Whether the file opens as media with an audio or a video track. */
    public static boolean isValidMediaFile(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null
                    || retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
