package com.fenlerex.screen.recorder.videos.merge;

import com.pelvorix.android.statistics.EventTracker;

/**
 * Logs what the user does on the merge screens through the app's event log. from names the screen
 * ("main" for the editor, "preview" for the full-screen preview); lengths are in seconds.
 */
public class StatsReporter {
    private static final String EVENT = "video_merge_page";

    public static void reportPageShow() {
        EventTracker.logEvent(EVENT, "page_show");
    }

    public static void reportFullScreenClick() {
        EventTracker.logEvent(EVENT, "full_screen_click");
    }

    public static void reportTrimClick() {
        EventTracker.logEvent(EVENT, "trim_click");
    }

    public static void reportTrimDone(long durationMs) {
        EventTracker.logEvent(EVENT, "trim_done_" + durationMs);
    }

    public static void reportDurationClick() {
        EventTracker.logEvent(EVENT, "duration_click");
    }

    public static void reportDurationSet(long durationMs, boolean applyAll) {
        EventTracker.logEvent(EVENT, "duration_set_" + durationMs + "_all_" + applyAll);
    }

    public static void reportMediaAdded(int count, int videoCount, int imageCount, String from) {
        EventTracker.logEvent(EVENT, "media_added_" + from + "_" + count + "_v" + videoCount + "_i" + imageCount);
    }

    public static void reportSaveClick(String from) {
        EventTracker.logEvent(EVENT, "save_click_" + from);
    }

    public static void reportMergeCancel(String from) {
        EventTracker.logEvent(EVENT, "merge_cancel_" + from);
    }

    public static void reportMergeSuccess(int count, int videoCount, int imageCount, int lengthSec, String from) {
        EventTracker.logEvent(EVENT, "merge_success_" + from + "_" + count + "_v" + videoCount + "_i" + imageCount
                + "_" + lengthSec + "s");
    }

    public static void reportSaveDialogShow() {
        EventTracker.logEvent(EVENT, "save_dialog_show");
    }

    public static void reportSaveDialogSave() {
        EventTracker.logEvent(EVENT, "save_dialog_save");
    }

    public static void reportSaveDialogGiveUp() {
        EventTracker.logEvent(EVENT, "save_dialog_give_up");
    }

    public static void trackItemPreview() {
        EventTracker.logEvent(EVENT, "item_preview");
    }

    public static void trackItemClear() {
        EventTracker.logEvent(EVENT, "item_drag_end");
    }

    public static void trackDeleteDialogShow() {
        EventTracker.logEvent(EVENT, "delete_dialog_show");
    }

    public static void trackDeleteConfirm() {
        EventTracker.logEvent(EVENT, "delete_confirm");
    }

    public static void trackAddClick() {
        EventTracker.logEvent(EVENT, "add_click");
    }
}
