package app.core;

import java.util.List;

/**
 * Receives the cues to show now; an empty list clears them.
 */
public interface TextOutput {
    void onCues(List<SubtitleCue> cues);
}
