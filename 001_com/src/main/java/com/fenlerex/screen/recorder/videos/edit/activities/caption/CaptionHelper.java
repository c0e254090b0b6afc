package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import com.pelvorix.android.statistics.EventTracker;

/**
 * Logs what the user does with captions (on the video, on the track bar, in the saved video)
 * through the app's event log.
 */
public class CaptionHelper {
    private static final String EVENT = "video_edit_caption";

    private static void log(String action) {
        EventTracker.logEvent(EVENT, action);
    }

    public static void reportCaptionCount(int count) {
        log("caption_count_" + count);
    }

    public static void onCaptionSelected(String from) {
        log("caption_selected_" + from);
    }

    public static void onCaptionMoved() {
        log("caption_moved");
    }

    public static void onCaptionScaled() {
        log("caption_scaled");
    }

    public static void onCaptionDeleted() {
        log("caption_deleted");
    }

    public static void onCaptionEditClicked() {
        log("caption_edit_clicked");
    }

    public static void trackEditAction() {
        log("track_piece_moved");
    }

    public static void logTrackEvent(String from) {
        log("caption_selected_" + from);
    }
}
