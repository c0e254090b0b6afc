/*
 * Keeps one list of speed segments and answers speed lookups by passing that list to
 * TimelineMapper; the list stays null until setSegments is called.
 */
package com.fenlerex.screen.recorder.videos.edit.player;

import app.core.TimelineMapper;
import app.core.VideoEditPlayerInfo;

import java.util.List;

public class TimeScaleMapper {

    private List<VideoEditPlayerInfo.SpeedItem> segments;

    public void setSegments(List<VideoEditPlayerInfo.SpeedItem> segments) {
        this.segments = segments;
    }

    /**
     * Returns the speed at progress.
     */
    public float getSpeedAt(long progress) {
        return TimelineMapper.getSpeedAt(progress, segments);
    }
}
