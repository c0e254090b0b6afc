/*
 * Segment index holding exactly one SubtitleCue, whose start time is reported as 0.
 */
package app.core;

import java.util.Collections;
import java.util.List;

final class SingleSegmentIndex implements ParseResult {
  private final List<SubtitleCue> segments;
  public SingleSegmentIndex(SubtitleCue segments) {
    this.segments = Collections.singletonList(segments);
  }

  @Override
  public long getStartTimeUs(int segmentIndex) {
    com.google.android.exoplayer.util.Assertions.a(segmentIndex == 0);
    return 0;
  }

  @Override
  public List<SubtitleCue> getSegments(long timeUs) {
    // Any non-negative time returns the single cue, and negative times return an empty list.
    return timeUs >= 0 ? segments : Collections.<SubtitleCue>emptyList();
  }

  @Override
  public int getSegmentIndex(long timeUs) {
    // Returns 0 for a negative time and -1 otherwise; for example, -5 gives 0 and 10 gives -1.
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public int getSegmentCount() {
    return 1;
  }

}
