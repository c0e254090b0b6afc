package com.fenlerex.screen.recorder.videos.edit.activities.trim;

import static org.junit.Assert.assertEquals;

import app.core.TimelineMapper;
import app.core.VideoEditPlayerInfo;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timeline mapping under trim, cut-out middle and speed segments. */
@RunWith(RobolectricTestRunner.class)
public class TrimRangeUtilsTest {

    private static VideoEditPlayerInfo.SpeedInfo speed(float value, long start, long end) {
        VideoEditPlayerInfo.SpeedItem item = new VideoEditPlayerInfo.SpeedItem();
        item.speed = value;
        item.startTime = start;
        item.endTime = end;
        VideoEditPlayerInfo.SpeedInfo info = new VideoEditPlayerInfo.SpeedInfo();
        info.speeds = new ArrayList<>();
        info.speeds.add(item);
        return info;
    }

    @Test
    public void trimmedMusicFollowsTheNewRange() {
        VideoEditPlayerInfo project = new VideoEditPlayerInfo();
        project.trimInfo = new VideoEditPlayerInfo.TrimInfo();
        project.trimInfo.startTime = 1000;
        project.trimInfo.endTime = 9000;
        project.musicInfo = new VideoEditPlayerInfo.MusicInfo();
        project.musicInfo.musics = new ArrayList<>();
        VideoEditPlayerInfo.MusicItem music = new VideoEditPlayerInfo.MusicItem();
        music.positionLeft = 1500;  // 0.5 s into the trimmed video
        music.positionRight = 5000; // 4 s into it
        project.musicInfo.musics.add(music);

        TrimRangeUtils.applyTrimRange(project, 1500, 8000);

        // the music keeps its place in the edited video: 0.5 s and 4 s after the new start
        assertEquals(2000, music.positionLeft);
        assertEquals(5500, music.positionRight);
        assertEquals(8000, TrimRangeUtils.mapTimeWithCuts(project, 10000)); // the new range is not stored: 1000..9000 stays
        assertEquals(8000, TrimRangeUtils.clampTime(project, 9000, 9000));
    }

    @Test
    public void removedMiddleAndSpeedMapBothWays() {
        VideoEditPlayerInfo project = new VideoEditPlayerInfo();
        project.removeMidInfo = new VideoEditPlayerInfo.RemoveMidInfo();
        project.removeMidInfo.startTime = 2000;
        project.removeMidInfo.endTime = 5000;
        assertEquals(7000, TimelineMapper.getEffectiveDurationOf(project, 10000));
        assertEquals(6000, TimelineMapper.toSourceTimeOf(project, 3000));
        assertEquals(2000, TimelineMapper.toTimelineTime(project, 3000));

        // 2x over [0, 4000) of the source: 10 s of video lasts 8 s
        project.removeMidInfo = null;
        project.speedInfo = speed(2f, 0, 4000);
        assertEquals(8000, TimelineMapper.getEffectiveDurationOf(project, 10000));
        assertEquals(3000, TimelineMapper.toTimelineTime(project, 5000));
        assertEquals(5000, TimelineMapper.toSourceTimeOf(project, 3000));
        assertEquals(2f, TimelineMapper.getSpeedAt(3999, project.speedInfo.speeds), 0f);
        assertEquals(1f, TimelineMapper.getSpeedAt(4000, project.speedInfo.speeds), 0f);
        assertEquals(4900, TimelineMapper.alignToHundred(4860, 5000));
        assertEquals(4970, TimelineMapper.alignToHundred(4960, 4970));

        // trimmed to 1-9 s, with 2x over the first two seconds kept (source 1-3 s, as the speed tool stores it)
        project.trimInfo = new VideoEditPlayerInfo.TrimInfo();
        project.trimInfo.startTime = 1000;
        project.trimInfo.endTime = 9000;
        project.speedInfo = speed(2f, 1000, 3000);
        assertEquals(7000, TimelineMapper.getEffectiveDurationOf(project, 10000));
        assertEquals(1000, TimelineMapper.toTimelineTime(project, 3000));
        assertEquals(3000, TimelineMapper.toSourceTimeOf(project, 1000));
    }
}
