/*
 * Lookup contract mapping indexes to times and returning SubtitleCue entries at a time.
 */
package app.core;

import java.util.List;

public interface ParseResult {
    int getCount();
    int getIndexAt(long time);
    long getTimeAt(int index);
    List<SubtitleCue> getEntriesAt(long time);
}
