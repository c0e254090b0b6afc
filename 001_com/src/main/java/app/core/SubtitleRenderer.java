/*
 * Shows the subtitles whose time range covers the playback position in a CaptionWallView overlay
 * on a VideoRenderPlayer. onAttached loads the subtitle list from the player state, creates the
 * overlay and redraws on every progress tick. The constructor's listeners record the view size and
 * trigger the first draw once the player has rendered. onStart resets the rendered flag and
 * removes the overlay, so drawing waits for the next render.
 */
package app.core;

import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.CaptionWallView;
import com.fenlerex.screen.recorder.videos.edit.activities.trim.TrimRangeUtils;
import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;

import app.core.VideoEditPlayerInfo.SubtitleInfo;
import app.core.VideoEditPlayerInfo.SubtitleItem;

import java.util.ArrayList;
import java.util.List;

public class SubtitleRenderer extends PlayerComponent {
    private CaptionWallView captionView;
    private int[] videoSize;
    private List<SubtitleItem> subtitles;
    private long durationOffset;
    private boolean rendered;
    private List<SubtitleItem> visibleSubtitles;

    public SubtitleRenderer(VideoRenderPlayer player) {
        super(player);
        videoSize = new int[2];
        rendered = false;

        player.addViewSizeListener((width, height) -> {
            videoSize[0] = width;
            videoSize[1] = height;
        });

        player.addRenderedListener(() -> {
            // Triggers the first draw only once per start; later draws come from the progress
            // listener.
            if (!rendered) {
                rendered = true;
                renderSubtitles(player.getCurrentPosition(), subtitles);
            }
        });
    }

    private void renderSubtitles(int position, List<SubtitleItem> subtitles) {
        if (captionView == null)
            return;

        if (!rendered) {
            RecorderLog.logInfo("SubtitleRender", "draw subtitle before player rendered.");
            return;
        }

        // Drawing also waits until the size listener has reported a non-zero width and height.
        if (videoSize[0] == 0 || videoSize[1] == 0) {
            RecorderLog.logInfo("SubtitleRender", "failed to get video view size.");
            return;
        }

        visibleSubtitles = filterSubtitles(position, subtitles);
        captionView.setItems(visibleSubtitles);
    }

    private List<SubtitleItem> filterSubtitles(int position, List<SubtitleItem> subtitles) {
        if (subtitles == null)
            return null;

        List<SubtitleItem> visibleSubtitles = null;
        for (SubtitleItem item : subtitles) {
            // The range check is inclusive at both ends: at position 6000, an item spanning 4000
            // to 6000 is still shown.
            if (position >= item.startTime && position <= item.endTime) {
                if (visibleSubtitles == null)
                    visibleSubtitles = new ArrayList<>();

                if (state != null) {
                    long startTime = TrimRangeUtils.clampTime(state, item.startTime, durationOffset);
                    long endTime = TrimRangeUtils.clampTime(state, item.endTime, durationOffset);

                    // Items whose span is under 1000 after clamping to the trimmed range with
                    // durationOffset are dropped, even though their raw times cover the position.
                    if (endTime - startTime < 1000) {
                        continue;
                    }

                    visibleSubtitles.add(item);
                }
            }
        }
        // Null comes back when nothing matches; an empty list comes back when items match but
        // state is null or every match is too short.
        return visibleSubtitles;
    }

    @Override
    protected void onStart() {
        super.onStart();
        rendered = false;
        if (captionView != null) {
            player.removeOverlayView(captionView);
            captionView = null;
        }
    }

    @Override
    protected void onAttached(VideoEditPlayerInfo state) {
        if (!enabled)
            return;

        // durationOffset is recomputed from the cuts on every attach, before any subtitle is
        // filtered against it.
        durationOffset = TrimRangeUtils.mapTimeWithCuts(state, player.getDuration());
        if (visibleSubtitles != null) {
            visibleSubtitles.clear();
        }

        SubtitleInfo subtitleInfo = state.subtitleInfo;
        if (subtitleInfo == null || subtitleInfo.subtitles == null) {
            if (captionView != null) {
                player.removeOverlayView(captionView);
                captionView = null;
            }
            return;
        }

        subtitles = subtitleInfo.subtitles;
        if (captionView == null) {
            captionView = new CaptionWallView(player.getContext());
            player.addOverlayView(captionView);
        }

        // A new progress listener is added on each attach that has subtitles; it reads the
        // subtitles field when it runs, so it uses the latest list.
        player.addProgressListener(new VideoRenderPlayer.PlaybackProgressListener() {
            @Override
            public void onProgress(int position, int ignored) {
                renderSubtitles(position, subtitles);
            }
        });

        renderSubtitles(player.getCurrentPosition(), subtitles);
    }

}
