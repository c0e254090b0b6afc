package com.fenlerex.screen.recorder.videos.edit;

import com.pelvorix.android.statistics.EventTracker;

/**
 * Logs what the user does in the video editor's tool screens through the app's event log.
 */
public class EditStateHelper {
    private static final String EVENT = "video_edit";

    private static void log(String action) {
        EventTracker.logEvent(EVENT, action);
    }

    public static void reportRatioSelected(String ratio) {
        log("crop_ratio_" + ratio);
    }

    public static void reportCropSaved(String ratio) {
        log("crop_saved_" + ratio);
    }

    public static void reportCropRatio(String ratio) {
        log("saved_with_ratio_" + ratio);
    }

    public static void reportImageCount(int count) {
        log("image_count_" + count);
    }

    public static void onMusicAdded() {
        log("music_added");
    }

    public static void onLocalMusicSelected(String path) {
        log("local_music_selected");
    }

    public static void onNoFindMusicShown() {
        log("no_find_music_shown");
    }

    public static void onNoFindMusicClicked() {
        log("no_find_music_clicked");
    }

    public static void reportUnsupportedMusic(String name, String mime, String format, String message) {
        log("unsupported_music_" + mime + "_" + format);
    }

    public static void reportAddPicture() {
        log("add_picture_tool");
    }

    public static void reportPictureAdded() {
        log("picture_added");
    }

    public static void reportSnippetSlide() {
        log("picture_snippet_slide");
    }

    public static void reportDurationClick() {
        log("picture_duration_click");
    }

    public static void reportDurationChanged() {
        log("picture_duration_changed");
    }

    public static void reportPictureChanged() {
        log("picture_changed");
    }

    public static void reportPictureClosed() {
        log("picture_closed");
    }

    public static void reportAddClick() {
        log("picture_add_click");
    }
}
