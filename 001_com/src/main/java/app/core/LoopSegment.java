/*
 * Plain mutable record pairing a music range with a video range, plus loop and speed settings;
 * toString prints only the name, both ranges and loop.
 */
package app.core;

import android.util.Pair;

/**
 * 音频段
 */
public class LoopSegment {
    public String name;
    public Pair<Long, Long> musicRangeUs;
    public Pair<Long, Long> videoRangeUs;
    public boolean loop;
    public String videoPath;
    public float playbackSpeed = 1.0f;

    @Override
    public String toString() {
        return "name:" + name + "\nrangeUsInMusic:" + musicRangeUs.first + " " + musicRangeUs.second + "\nrangeUsInVideo:" + videoRangeUs.first + " " + videoRangeUs.second + "\nloop:" + loop;
    }
}
