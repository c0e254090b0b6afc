/*
 * Records newly produced images and videos in VideoDao and then sends an in-app local broadcast so
 * that listeners can refresh. Images are stored synchronously on the caller's thread, while videos
 * are handled on ThreadHelper because reading the duration and updating the media store come
 * first. Creation times are stored in seconds.
 */
package com.fenlerex.screen.recorder.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerex.screen.recorder.provider.entity.MediaEntity;

import app.core.ThreadHelper;
import app.core.VideoDao;
import app.core.MediaStoreUtils;

public class MediaNotifier {

    /**
     * The record is inserted before the broadcast is sent, so receivers can read it from the
     * database.
     */
    public static void notifyImageAdded(Context context, String imagePath, boolean isRecorded) {
        MediaEntity media = new MediaEntity();
        media.setPath(imagePath);
        media.setDurationMs(0L);
        media.setCreateTime(System.currentTimeMillis() / 1000);
        media.setWatermark(isRecorded);
        VideoDao.insert(media);

        final Intent intent = new Intent("com.fenlerex.screen.recorder.action.ADD_NEW_IMAGE");
        intent.putExtra("key_image_path", imagePath);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void notifyVideoCreated(Context context, String videoPath, boolean isRecordVideo) {
        // A plain recording with no extra fields: zero, null and empty values.
        saveVideoRecord(context, videoPath, isRecordVideo, 0L, null, "", "", "");
    }

    /**
     * Any existing row for videoPath is deleted before the insert, so saving the same path again
     * replaces its record instead of adding a duplicate. The duration is read once and used for
     * both the media store and the entity.
     */
    public static void saveVideoRecord(Context context, String videoPath, boolean isRecordVideo, long taskId, long[] gpIds, String channel, String jsonString, String myCreativeId) {
        ThreadHelper.execute(() -> {
            MediaEntity media = new MediaEntity();
            media.setPath(videoPath);
            long duration = FileUtils.getVideoDuration(videoPath);
            media.setDurationMs(duration);
            MediaStoreUtils.saveVideoToMediaStore(context, videoPath, duration);
            media.setCreateTime(System.currentTimeMillis() / 1000);
            media.setWatermark(isRecordVideo);
            media.setAdSetId(taskId);
            media.setAdId(gpIds);
            media.setAdName(channel);
            media.setAdDesc(jsonString);
            VideoDao.deleteByPath(videoPath);
            VideoDao.insert(media);

            Intent intent = new Intent("com.fenlerex.screen.recorder.action.VIDEO_CREATED");
            intent.putExtra("key_video_path", videoPath);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        });
    }

}
