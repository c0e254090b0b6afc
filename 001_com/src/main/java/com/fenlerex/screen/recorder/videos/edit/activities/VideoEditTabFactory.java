package com.fenlerex.screen.recorder.videos.edit.activities;

import app.core.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor hub's tool tabs, in order: each item's "section" is the tool id the hub opens on a
 * tap (1000 remove middle ... 1009 pictures), "title" its name.
 */
public class VideoEditTabFactory {

    /** Tools promoted as new in the hub; none is promoted now. */
    public enum NewFuncId {
    }

    private static final int[][] TABS = {
            {1001, StringIds.durec_common_trim},
            {1000, StringIds.durec_remove_middle},
            {1002, StringIds.durec_add_music},
            {1003, StringIds.durec_add_subtitle},
            {1009, StringIds.durec_add_image},
            {1004, StringIds.durec_background_image},
            {1005, StringIds.durec_common_crop},
            {1006, StringIds.durec_common_rotate},
            {1007, StringIds.durec_edit_speed},
            {1008, StringIds.durec_edit_intro_and_outro},
    };

    public static List<Map<String, Object>> getTabItems() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (int[] tab : TABS) {
            Map<String, Object> item = new HashMap<>();
            item.put("section", tab[0]);
            item.put("title", tab[1]);
            items.add(item);
        }
        return items;
    }
}
