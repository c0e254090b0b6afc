/*
 * Wraps another ParseResult and shifts its timeline by a fixed offset. Query times are moved back
 * before they are passed on, and returned times are moved forward.
 */
package app.core;

import java.util.List;

final class OffsetSampleSource implements ParseResult {
    public final long baseOffset;
    private final long offset;
    private final ParseResult source;

    public OffsetSampleSource(ParseResult source, boolean applyBaseOffset, long baseOffset, long extraOffset) {
        this.source = source;
        this.baseOffset = baseOffset;
        // Example: with baseOffset 1000 applied and extraOffset 200, the offset is 1200. getTimeAt
        // turns a source time of 500 into 1700, and getIndexAt(1700) asks the source about 500.
        offset = (applyBaseOffset ? this.baseOffset : 0) + extraOffset;
    }

    @Override
    public int getIndexAt(long time) {
        return this.source.getIndexAt(time - this.offset);
    }

    @Override
    public long getTimeAt(int index) {
        return this.source.getTimeAt(index) + this.offset;
    }

    @Override
    public List<SubtitleCue> getEntriesAt(long time) {
        return this.source.getEntriesAt(time - this.offset);
    }

    @Override
    public int getCount() {
        return this.source.getCount();
    }
}
