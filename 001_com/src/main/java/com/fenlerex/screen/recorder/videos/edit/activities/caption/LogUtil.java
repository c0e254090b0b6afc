package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import com.pelvorix.android.statistics.EventTracker;

/**
 * Logs what the user does on the add-caption screen through the app's event log.
 */
public class LogUtil {
    private static final String EVENT = "video_edit_caption_page";

    public static void reportPageShow() {
        EventTracker.logEvent(EVENT, "page_show");
    }

    public static void reportAddClick() {
        EventTracker.logEvent(EVENT, "add_click");
    }

    public static void reportPieceDragged() {
        EventTracker.logEvent(EVENT, "piece_dragged");
    }

    public static void reportToolSelected(String tool) {
        EventTracker.logEvent(EVENT, "tool_" + tool);
    }

    /**
     * action is "add" or "edit"; the effect is the picked colour in hex ("none" when none was
     * picked).
     */
    public static void reportCaptionDone(String action, boolean textEdited, String fontEffect, String fontName,
                                         boolean timeChanged) {
        EventTracker.logEvent(EVENT, "done_" + action + "_text_" + textEdited + "_effect_" + fontEffect
                + "_font_" + fontName + "_time_" + timeChanged);
    }
}
