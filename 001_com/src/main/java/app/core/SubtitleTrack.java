/*
 * Exposes one SubtitleData source as a ParseResult, answering event lookups from the event times
 * read once at construction and producing at most one cue per time from the styled text.
 */
package app.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SubtitleTrack implements ParseResult {
    private final SubtitleData cueSource;
    private final long[] eventTimesUs;
    private final Map<String, TtmlStyle> styles;
    public SubtitleTrack(SubtitleData cueSource, Map<String, TtmlStyle> styles) {
        this.cueSource = cueSource;
        // Null styles become an empty map, and the map is wrapped read-only so nothing here can
        // change it.
        this.styles = styles != null ? Collections.unmodifiableMap(styles)
                : Collections.<String, TtmlStyle>emptyMap();

        this.eventTimesUs = cueSource.getEventTimesUs();
    }

    @Override
    public int getNextIndex(long timeUs) {
        // An index at or past eventTimesUs.length means no later event and is reported as -1.
        int index = com.google.android.exoplayer.util.Util.b(eventTimesUs, timeUs, false, false);
        return index < eventTimesUs.length ? index : -1;
    }

    @Override
    public long getEventTime(int index) {
        return eventTimesUs[index];
    }

    @Override
    public List<SubtitleCue> getCues(long timeUs) {
        // here we just return one supposed one element list, all the text
        // in one element
        CharSequence text = cueSource.getText(timeUs, styles);
        // No text at this time gives an empty list rather than a cue with empty text.
        return text == null ? Collections.<SubtitleCue>emptyList()
                : Collections.singletonList(new SubtitleCue(text));
    }

    @Override
    public int getEventCount() {
        return eventTimesUs.length;
    }
}
