/*
 * Indexes a list of timed cues so a player can step through cue boundaries and fetch the cues
 * active at a given time. Starts and ends are kept pairwise in cue order for activity tests, and a
 * sorted copy of every boundary serves the event-index methods.
 */
package app.core;

import android.text.SpannableStringBuilder;

import com.google.android.exoplayer.util.Assertions;
import com.google.android.exoplayer.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Provides a {@link ParseResult} backed by a list of {@link Cue}s.
 */
public final class SubtitleCueList implements ParseResult {
    private final List<Cue> cues;
    private final int cueCount;
    private final long[] startEndTimes;
    private final long[] sortedTimes;

    public SubtitleCueList(List<Cue> cueList) {
        cues = cueList;
        cueCount = cueList.size();
        // Two slots per cue, with the start at 2i and the end at 2i + 1; an empty list gives empty
        // arrays and zero events.
        startEndTimes = new long[cueCount * 2];
        for (int i = 0; i < cueCount; i++) {
            Cue cue = cueList.get(i);
            startEndTimes[2 * i] = cue.startTime;
            startEndTimes[2 * i + 1] = cue.endTime;
        }
        // The sorted copy keeps duplicate boundaries, so two cues sharing a time yield two equal
        // events.
        sortedTimes = Arrays.copyOf(startEndTimes, startEndTimes.length);
        Arrays.sort(sortedTimes);
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        int index = Util.b(sortedTimes, timeUs, false, false);
        // An index at or past the end of the sorted times is reported as -1.
        return index < sortedTimes.length ? index : -1;
    }

    @Override
    public long getEventTime(int index) {
        Assertions.a(index >= 0);
        Assertions.a(index < sortedTimes.length);
        return sortedTimes[index];
    }

    @Override
    public List<SubtitleCue> getCues(long timeUs) {
        SubtitleCue firstTextCue = null;
        List<SubtitleCue> cuesList = null;
        SpannableStringBuilder textBuilder = null;
        for (int i = 0; i < cueCount; i++) {
            // Start is inclusive and end exclusive: a cue from 1000000 to 2000000 is active at
            // 1000000 but not at 2000000.
            if (startEndTimes[2 * i] <= timeUs && timeUs < startEndTimes[2 * i + 1]) {
                if (cuesList == null) {
                    cuesList = new ArrayList<>();
                }
                Cue cue = cues.get(i);
                if (cue.isTextCue()) {
                    // A single active text cue is returned as is; with two or more, their texts
                    // are joined by newlines in list order into one new cue.
                    if (firstTextCue == null) {
                        firstTextCue = cue;
                    } else if (textBuilder == null) {
                        textBuilder = new SpannableStringBuilder();
                        textBuilder.append(firstTextCue.text).append("\n").append(cue.text);
                    } else {
                        textBuilder.append("\n").append(cue.text);
                    }
                } else {
                    cuesList.add(cue);
                }
            }
        }
        // The text cue, merged or single, is added after all non-text cues.
        if (textBuilder != null) {
            cuesList.add(new Cue(textBuilder));
        } else if (firstTextCue != null) {
            cuesList.add(firstTextCue);
        }
        // Returns an immutable empty list when no cue is active.
        return cuesList != null ? cuesList : Collections.emptyList();
    }

    @Override
    public int getEventTimeCount() {
        return sortedTimes.length;
    }
}
