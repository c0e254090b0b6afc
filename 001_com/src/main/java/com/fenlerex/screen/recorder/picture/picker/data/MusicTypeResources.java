/*
 * Maps the music-type codes 0 to 9 to string resource ids and builds the table lazily on first
 * access; getResourceId goes through getResourceIds, so the map is filled before it is read.
 */
package com.fenlerex.screen.recorder.picture.picker.data;

import app.core.StringIds;

import java.util.HashMap;
import java.util.Map;

public class MusicTypeResources {
    /**
     * Null until the first getResourceIds call; because it is public, code that reads it directly
     * before then sees null.
     */
    public static Map<Integer, Integer> resourceIds;

    public static Map<Integer, Integer> getResourceIds() {
        if (resourceIds == null) {
            initResourceIds();
        }
        return resourceIds;
    }

    public static int getResourceId(int type) {
        // A code with no entry makes get return null, and unboxing that to int throws
        // NullPointerException: 10 fails, while 0 yields the all-music string.
        return getResourceIds().get(type);
    }

    private static void initResourceIds() {
        resourceIds = new HashMap<>();
        resourceIds.put(0, StringIds.durec_all_music);
        resourceIds.put(1, StringIds.durec_music_type_sad);
        resourceIds.put(2, StringIds.durec_music_type_happy);
        resourceIds.put(3, StringIds.durec_music_type_romantic);
        resourceIds.put(4, StringIds.durec_music_type_dark);
        resourceIds.put(5, StringIds.durec_music_type_calm);
        resourceIds.put(6, StringIds.durec_music_type_pop);
        resourceIds.put(7, StringIds.durec_music_type_rock);
        resourceIds.put(8, StringIds.durec_music_type_jazz);
        resourceIds.put(9, StringIds.durec_music_type_electronic);
    }
}
