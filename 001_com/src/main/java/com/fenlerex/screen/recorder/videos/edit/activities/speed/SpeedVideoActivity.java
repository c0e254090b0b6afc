/*
 * Lets the user mark ranges of the edited video as snippets and give each one a playback speed,
 * then writes them back into the shared project as speed items. Snippets live in timeline time,
 * which is the time after trim or middle removal, while the project and the player use source
 * time. toTimelineTime and toSourceTime convert between the two. Speeds sit in speedMap keyed by
 * snippet id, and buildSpeedConfigs joins them with the ranges from the snippet bar. On the first
 * player prepare, thumbnails are set up and saved items are restored. Saving, either confirmed
 * directly or after an OK from the preview screen, writes speedInfo, remaps music positions and
 * stores the project.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.TextView;

import com.fenlerex.screen.recorder.media.VideoThumbGrabber;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditPreviewActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditWithPlayerActivity;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditPlayer;
import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBarContainer;
import com.fenlerex.screen.recorder.videos.edit.ui.SnippetBgView;
import com.fenlerex.screen.recorder.videos.edit.ui.SnippetBgView.ContentViewHolder;
import com.fenlerex.screen.recorder.videos.edit.ui.SnippetSeekBarContainer;
import com.fenlerex.screen.recorder.videos.edit.ui.SnippetTimelineView;
import com.fenlerex.screen.recorder.videos.edit.ui.SnippetTimelineView.Snippet;

import app.core.DimenRes;
import app.core.ExitConfirmHelper;
import app.core.FontFileManager;
import app.core.ProjectHolder;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.TimelineMapper;
import app.core.ToastUtils;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 视频变速编辑界面
 */
public class SpeedVideoActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {
    /**
     * Created once in setupSnippetView on its own HandlerThread. When it is non-null, onDestroy
     * releases the grabber on that thread instead of directly.
     */
    private ThumbnailHandler thumbnailHandler;

    private SnippetSeekBarContainer snippetContainer;
    private View deleteButton;
    private TextView leftButton;
    private View rightButton;

    private View addSpeedInfoContainer;
    private TextView addSpeedInfoText;

    private TextView timeText;
    private TextView leftTimeText;
    private TextView rightTimeText;
    /**
     * Created by isValidVideo, paused in onPause and resumed on each player prepare. It is read
     * from the thumbnail thread.
     */
    private VideoThumbGrabber frameExtractor;

    /**
     * Playhead in timeline time, clamped to [0, totalDuration] by the progress listener.
     * getSnippetNeighborBounds uses it to find the snippet under the playhead.
     */
    private long currentPosition;

    /**
     * These renders are enabled on this player, and a copy of the array is handed to the preview
     * screen.
     */
    private final String[] renderNames = {"CropRender", "RotateRender", "SubtitleRender", "BackgroundRender", "PictureRender"};

    /**
     * Speed per snippet id, and a snippet with no entry plays at speed 1. Whether this map is
     * empty decides whether speedInfo is written or cleared on save.
     */
    private final LongSparseArray<Float> speedMap = new LongSparseArray<>();
    private VideoEditPlayerInfo project;
    private boolean firstLoad = true;
    /**
     * Source length from the player; totalDuration is the length left after trim or middle removal
     * and is the snippet bar's range.
     */
    private long duration = 0;
    private long totalDuration = 0;

    /**
     * Needs duration from onPlayerPrepared. Until it runs, totalDuration is 0, so clamped
     * conversions pin every time to 0.
     */
    private void computeTotalDuration() {
        totalDuration =
                TimelineMapper.getEffectiveDuration(project.trimInfo, project.removeMidInfo, null, duration);
    }

    /**
     * Returns the free interval between the previous snippet's end and the next snippet's start,
     * used as the speed dialog's limits. When the container reports -1, the snippet at the
     * playhead and the one after it are used; otherwise those at index-1 and index+1 are used.
     */
    private long[] getSnippetNeighborBounds() {
        int index = snippetContainer.getSnippetCount();
        Snippet pre;
        Snippet next;
        if (index == -1) {
            index = snippetContainer.getSnippetIndexAt((int) currentPosition);
            pre = snippetContainer.getSnippet(index);
            next = snippetContainer.getSnippet(index + 1);
        } else {
            pre = snippetContainer.getSnippet(index - 1);
            next = snippetContainer.getSnippet(index + 1);
        }
        // A missing neighbour falls back to the timeline's edge. For example, a previous snippet
        // ending at 4000 with no next snippet and totalDuration 30000 gives {4000, 30000}.
        long leftBottom = pre == null ? 0 : pre.end;
        long rightTop = next == null ? totalDuration : next.start;
        return new long[]{leftBottom, rightTop};
    }

    /**
     * Converts every snippet into a SpeedItem in source time, sorted by start. shouldConfirmExit
     * compares the saved list against this order item by item.
     */
    private List<VideoEditPlayerInfo.SpeedItem> buildSpeedConfigs() {
        List<Snippet> snippets = snippetContainer.getAllSnippets();
        List<VideoEditPlayerInfo.SpeedItem> list = new ArrayList<>(snippets.size());
        for (Snippet snippet : snippets) {
            VideoEditPlayerInfo.SpeedItem item = new VideoEditPlayerInfo.SpeedItem();
            item.speed = speedMap.get(snippet.id);
            // 时间线变换后，视频长度已经发生变化
            item.startTime = toSourceTime(snippet.start);
            item.endTime = toSourceTime(snippet.end);

            list.add(item);
        }
        Collections.sort(list, new Comparator<VideoEditPlayerInfo.SpeedItem>() {
            @Override
            public int compare(VideoEditPlayerInfo.SpeedItem left, VideoEditPlayerInfo.SpeedItem right) {
                // The long difference is clamped to -1, 0 or 1 before the int cast, so large gaps
                // cannot overflow. For example, starts 5000 and 1200 give min(3800, 1) = 1.
                return (int) Math.max(Math.min(left.startTime - right.startTime, 1), -1);
            }
        });
        return list;
    }

    /**
     * Trim takes precedence, and middle removal is applied only when there is no trim. limit
     * clamps the result to [0, totalDuration]; restoreSpeedSnippets passes false so it can detect
     * ranges that fall outside the timeline.
     */
    private long toTimelineTime(long time, boolean limit) {
        if (project == null) {
            return time;
        }
        if (project.trimInfo != null) {
            time = TimelineMapper.getTrimmedDurationAt(project.trimInfo, time, null);
        } else if (project.removeMidInfo != null) {
            time = TimelineMapper.getRemovedMidDuration(project.removeMidInfo, time, null);
        }
        if (limit) {
            if (time < 0) {
                time = 0;
            }
            if (time > totalDuration) {
                time = totalDuration;
            }
        }
        return time;
    }

    /**
     * Inverse direction of toTimelineTime, with the same trim-before-mid-removal precedence.
     * Returns the input unchanged when there is no project or no edit.
     */
    private long toSourceTime(long time) {
        if (project == null) {
            return time;
        }
        if (project.trimInfo != null) {
            return TimelineMapper.toSourceTimeWithTrim(project.trimInfo, time, null);
        } else if (project.removeMidInfo != null) {
            return TimelineMapper.toSourceTimeWithRemoveMid(project.removeMidInfo, time, null);
        }
        return time;
    }

    private void registerPlayerListener() {
        // On each progress tick the player's source position becomes clamped timeline time, which
        // moves the bar's centre and updates the time label.
        getPlayer().addProgressListener(new VideoRenderPlayer.PlaybackProgressListener() {
            @Override
            public void onProgress(int position, int duration) {
                currentPosition = toTimelineTime(position, true);
                timeText.setText(RangeSeekBarContainer.formatTimestamp(currentPosition, totalDuration));
                snippetContainer.setSnippetSeekBarCenterValue(currentPosition);
            }
        });
    }

    /**
     * An IOException from setDataSource propagates to isValidVideo, which then rejects the video.
     * The width of grabbed thumbnails is capped by a dimension resource.
     */
    private void initFrameExtractor(String path) throws IOException {
        frameExtractor = new VideoThumbGrabber();

        int minSideWidth =
                getResources().getDimensionPixelOffset(DimenRes.durec_video_edit_snippet_min_side_max_width);
        frameExtractor.setGrabMaxSmallWidth(minSideWidth);
        frameExtractor.setDataSource(path);
    }

    private void initSnippetBar() {
        snippetContainer = (SnippetSeekBarContainer) findViewById(ViewIds.durec_speed_snippetbar_container);
        snippetContainer.setNeedOccupyChecker(true);
        // A snippet entering or leaving the centre changes which snippet is selected, so the speed
        // label and the player speed are refreshed.
        snippetContainer.setCenterSnippetListener(new SnippetTimelineView.SnippetListener() {
            @Override
            public void onSnippetEnterCenter(Snippet snippet) {
                refreshSpeedUi();
            }

            @Override
            public void onSnippetSelected(Snippet snippet) {

            }

            @Override
            public void onSnippetLeaveCenter(Snippet snippet) {
                refreshSpeedUi();
            }
        });
        // Dragging the bar reports timeline time, and it is converted to source time before the
        // player seeks.
        snippetContainer.setCenterValueChangeListener(new SnippetTimelineView.CenterValueListener() {
            @Override
            public void onCenterValueChanged(long value) {
                long time = toSourceTime(value);
                startPlayback();
                seekTo((int) time);
                timeText.setText(RangeSeekBarContainer.formatTimestamp(value, totalDuration));
            }
        });
        snippetContainer.setSlideListener(new SnippetTimelineView.SlideListener() {
            // Throttles label updates to at most one per 100 ms. It is reset to 0 at slide end so
            // the next slide shows its first value at once.
            private long lastUpdate = 0;

            @Override
            public void onSliding(int where, long value) {
                long currentUpdate = System.currentTimeMillis();
                if (currentUpdate - lastUpdate < 100) {
                    return;
                }
                lastUpdate = currentUpdate;
                // A value of 1 drives the left label and 2 drives the right label; any other value
                // changes nothing.
                if (where == 1) {
                    if (leftTimeText.getVisibility() == View.GONE) {
                        leftTimeText.setVisibility(View.VISIBLE);
                    }
                    leftTimeText.setText(RangeSeekBarContainer.formatTimestamp(value, totalDuration));
                } else if (where == 2) {
                    if (rightTimeText.getVisibility() == View.GONE) {
                        rightTimeText.setVisibility(View.VISIBLE);
                    }
                    rightTimeText.setText(RangeSeekBarContainer.formatTimestamp(value, totalDuration));
                }
            }

            @Override
            public void onSlideEnd(int where) {
                leftTimeText.setVisibility(View.GONE);
                rightTimeText.setVisibility(View.GONE);
                lastUpdate = 0;
            }

            @Override
            public void onSlideStart(int snippet) {

            }
        });
        snippetContainer.layoutViews(
                getResources().getDimensionPixelSize(
                        DimenRes.durec_edit_video_snippet_container_height),
                getResources().getDimensionPixelSize(
                        DimenRes.durec_edit_video_snippet_bg_height),
                getResources().getDimensionPixelSize(
                        DimenRes.durec_edit_video_snippet_bg_frame_width));

        timeText = (TextView) findViewById(ViewIds.durec_speed_snippetbar_time);
        leftTimeText = (TextView) findViewById(ViewIds.durec_speed_snippetbar_left_time);
        rightTimeText = (TextView) findViewById(ViewIds.durec_speed_snippetbar_right_time);

        leftButton = (TextView) findViewById(ViewIds.left_btn);
        leftButton.setOnClickListener(this);
        leftButton.setText(StringIds.durec_edit_change_speed);

        rightButton = findViewById(ViewIds.right_btn);
        rightButton.setOnClickListener(this);

        addSpeedInfoContainer = findViewById(ViewIds.add_speed_info_container);
        addSpeedInfoText = (TextView) findViewById(ViewIds.add_speed_info);

        deleteButton = findViewById(ViewIds.add_speed_delete);
        deleteButton.setOnClickListener(this);

        // Sets the initial speed label and player speed from whatever is selected in the bar.
        refreshSpeedUi();
    }

    /**
     * Removes only the speed entry of the selected snippet and calls setCenterValue with its id,
     * as the dialog's cancel path does for a new snippet. The refresh then plays it at speed 1
     * again.
     */
    private void deleteSelectedSnippet() {
        startPlayback();
        Snippet current = snippetContainer.getSelectedSnippet();
        if (current != null) {
            speedMap.remove(current.id);
            snippetContainer.setCenterValue(current.id);
            refreshSpeedUi();
        }
    }

    private void editSelectedSnippet() {
        startPlayback();
        showSpeedDialog(snippetContainer.getSelectedSnippet());
    }

    /**
     * Writes the current speeds into the project from ProjectHolder and opens the preview. If the
     * user confirms there, onActivityResult sees request code 1 with RESULT_OK and saves.
     */
    private void openPreview() {
        VideoEditPlayerInfo currentProject = ProjectHolder.get();

        if (speedMap.size() > 0) {
            if (currentProject.speedInfo == null) {
                currentProject.speedInfo = new VideoEditPlayerInfo.SpeedInfo();
            }
            currentProject.speedInfo.speeds = buildSpeedConfigs();
        } else {
            currentProject.speedInfo = null;
        }

        VideoEditPreviewActivity.launchWithConfirm(this, currentProject,
                Arrays.copyOf(renderNames, renderNames.length), 1, "speed", 14);
    }

    /**
     * An empty speedMap clears speedInfo entirely instead of leaving an empty list.
     */
    private void saveAndFinish() {
        if (speedMap.size() > 0) {
            if (project.speedInfo == null) {
                project.speedInfo = new VideoEditPlayerInfo.SpeedInfo();
            }
            project.speedInfo.speeds = buildSpeedConfigs();
        } else {
            project.speedInfo = null;
        }
        // Runs before save, with the holder's project as the old layout and this project as the
        // new one.
        remapEffectTimes(ProjectHolder.get(), project);
        ProjectHolder.save(project);

        finish();
    }

    /**
     * Maps each saved item from source time onto the current timeline and clips it to [0,
     * totalDuration]. An item is dropped if it lies fully outside the timeline, is shorter than
     * 1000 ms after clipping, or covers a range the bar cannot take. Each kept item gets its id
     * from the bar and source times recomputed from the clipped range, so an item cut by a later
     * trim is stored shortened.
     */
    private void restoreSpeedSnippets() {
        if (project.speedInfo.speeds == null) {
            return;
        }
        List<VideoEditPlayerInfo.SpeedItem> removeList = new ArrayList<>();
        for (VideoEditPlayerInfo.SpeedItem item : project.speedInfo.speeds) {
            long start = toTimelineTime(item.startTime, false);
            long end = toTimelineTime(item.endTime, false);

            if (start <= totalDuration && end > 0) {
                if (start < 0) {
                    start = 0;
                }
                if (end > totalDuration) {
                    end = totalDuration;
                }
                long duration = end - start;
                // For example, a range that maps to -800..1700 is clipped to 0..1700, and its
                // length of 1700 keeps it.
                if (duration < 1000) {
                    removeList.add(item);
                    continue;
                }
                if (snippetContainer.isRangeAvailable(start, duration)) {
                    long id = snippetContainer.getValueAtOffset(start, duration);
                    item.id = id;
                    item.startTime = toSourceTime(start);
                    item.endTime = toSourceTime(end);
                    speedMap.put(item.id, item.speed);
                    RecorderLog.logInfo("SpeedVideoActivity", "addSpeedToList: " + item.toString());
                } else {
                    removeList.add(item);
                }
            } else {
                removeList.add(item);
            }
        }
        // Items are removed after the loop because the list is being iterated above.
        project.speedInfo.speeds.removeAll(removeList);
    }

    private void showSpeedDialog(Snippet snippet) {
        // A null snippet, or one without a speed entry, counts as new.
        final boolean isNew = (snippet == null || speedMap.get(snippet.id) == null);
        if (isNew) {
            // A new range needs at least 1000 ms of room in the bar; otherwise a duration-limit
            // toast is shown and no dialog opens.
            if (!snippetContainer.isValueOccupied(1000)) {
                ToastUtils.show(StringIds.durec_subtitle_duration_limit_prompt);
                return;
            }

            long currentTime = snippetContainer.getValueForPosition(totalDuration);
            snippet = snippetContainer.getSnippetAtValue(currentTime);
        }

        if (snippet == null) {
            return;
        }

        final long snippetId = snippet.id;
        SpeedSettingDialog.SpeedChangeListener listener = new SpeedSettingDialog.SpeedChangeListener() {
            @Override
            public void onSpeedConfirmed(float speed, long start, long end) {
                // The end is aligned with alignToHundred against totalDuration before the range is
                // stored. speedMap.put overwrites any earlier speed for the same id, so editing
                // replaces the old speed.
                end = TimelineMapper.alignToHundred(end, totalDuration);
                snippetContainer.addSnippet(snippetId, start, end);
                speedMap.put(snippetId, speed);
                refreshSpeedUi();
            }

            @Override
            public void onCancelled() {
                // Cancelling affects only a new snippet; an existing one keeps its range and
                // speed.
                if (isNew) {
                    snippetContainer.setCenterValue(snippetId);
                }
            }
        };
        SpeedSettingDialog dialog = new SpeedSettingDialog(SpeedVideoActivity.this);
        long[] neighborRang = getSnippetNeighborBounds();
        // Start and end are floored to multiples of 100 ms, so 12345..18999 becomes 12300..18900.
        long left = snippet.start / 100 * 100;
        long right = snippet.end / 100 * 100;
        dialog.setStartTime(neighborRang[0], neighborRang[1], left);
        dialog.setEndTime(neighborRang[0], neighborRang[1], right);
        if (!isNew) {
            dialog.setSpeed(speedMap.get(snippetId));
        }
        dialog.setListener(listener);
        dialog.show();
    }

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, SpeedVideoActivity.class);
        intent.putExtra("extra_video_path", path);
        // NEW_TASK lets a context that is not an activity launch this screen. CLEAR_TOP closes
        // activities above an instance already in the task.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Speed falls back to 1 when nothing is selected or the selection has no speed, and the label
     * is then hidden with INVISIBLE, which keeps its space. The player always receives the
     * resulting speed.
     */
    private void refreshSpeedUi() {
        float speed = 1;
        Snippet snippet = snippetContainer.getSelectedSnippet();
        if (snippet != null) {
            Float speedFloat = speedMap.get(snippet.id);
            if (speedFloat != null) {
                speed = speedFloat;

                // For example, speed 1.5 shows as the localized label followed by ": 1.50x".
                addSpeedInfoText.setText(String.format(getString(StringIds.durec_edit_speed) + ": %.2fx", speed));
                addSpeedInfoContainer.setVisibility(View.VISIBLE);
            } else {
                addSpeedInfoContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            addSpeedInfoContainer.setVisibility(View.INVISIBLE);
        }
        getPlayer().setPlaybackSpeed(speed);
    }

    @Override
    protected void saveVideo() {
        ExitConfirmHelper.confirmAndRun(this, new Runnable() {
            @Override
            public void run() {
                saveAndFinish();
            }
        }, "speed");
    }

    @Override
    protected boolean isValidVideo(String path) {
        // Opening the grabber serves as the validity check. It is paused right away and resumed in
        // onPlayerPrepared.
        try {
            initFrameExtractor(path);
            if (frameExtractor != null) {
                frameExtractor.pause();
            }
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    @Override
    protected void onPlayerSetup(VideoEditPlayer player) {
        player.enableRenders(renderNames);
    }

    @Override
    protected int getSaveTextResId() {
        return StringIds.durec_common_ok;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.durec_edit_speed;
    }

    @Override
    protected void configureTimeRender() {
        getPlayer().setTimeRenderFlags(6);
    }

    /**
     * The null check makes this run once. The bar gets one thumbnail item per started 2000 ms of
     * timeline, so 4500 ms gives ceil(2.25) = 3 items.
     */
    public void setupSnippetView() {
        if (thumbnailHandler == null) {
            HandlerThread handlerThread = new HandlerThread("CaptionImageGetHandler");
            handlerThread.start();
            thumbnailHandler = new ThumbnailHandler(handlerThread.getLooper());

            snippetContainer.setDuration(totalDuration);
            snippetContainer.setDecoration(new SnippetBgView.ItemDecorator() {
                @Override
                public void bindItem(ContentViewHolder holder, int position) {
                    // Pending requests for the holder's old position and for its new one are
                    // dropped, so a recycled holder gets one decode, for its latest position.
                    thumbnailHandler.removeMessages(holder.position);
                    holder.position = position;
                    thumbnailHandler.removeMessages(position);
                    Message message = thumbnailHandler.obtainMessage(position, holder);
                    // The item count travels in arg1 so the handler can spread frame times over
                    // it.
                    message.arg1 = getCount();
                    message.sendToTarget();
                }

                @Override
                public int getCount() {
                    return (int) Math.ceil(totalDuration * 1.0f / 2000f);
                }
            });
            snippetContainer.updateRatio();
        }
    }

    private class ThumbnailHandler extends Handler {
        ThumbnailHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final int position = msg.what;
            final ContentViewHolder holder = (ContentViewHolder) msg.obj;
            int total = msg.arg1;

            final VideoThumbGrabber mRetriever = frameExtractor;
            if (mRetriever == null) {
                return;
            }

            // The frame time is spread evenly over the item count, offset by one position. It is
            // multiplied by 1000 because getThumbnailAt takes microseconds.
            int interval = (int) (totalDuration * (position - 1) / total);
            // For example, totalDuration 6000, 3 items and position 2 give 2000 ms on the
            // timeline, which is then mapped to source time.
            long curPosition = toSourceTime(interval);
            final Bitmap bt = mRetriever.getThumbnailAt(curPosition * 1000, false);

            if (bt == null) {
                return;
            }
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The holder may have been rebound while the frame was decoding. The bitmap is
                    // set only if the holder still shows the requested position.
                    if (holder.getAdapterPosition() == position) {
                        holder.imageView.setImageBitmap(bt);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (thumbnailHandler != null) {
            // Queued thumbnail requests are dropped, and the grabber is released on the handler
            // thread after any decode already running has finished.
            thumbnailHandler.removeCallbacksAndMessages(null);
            final VideoThumbGrabber extractor = frameExtractor;
            if (extractor != null) {
                thumbnailHandler.post(extractor::releaseThumbGrabber);
            }
            // quitSafely lets the release posted just above run before the looper stops.
            thumbnailHandler.getLooper().quitSafely();
        } else if (frameExtractor != null) {
            frameExtractor.releaseThumbGrabber();
        }
        FontFileManager.getInstance().clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass may already have decided to finish, and setup is skipped then.
        if (isFinishing()) {
            return;
        }

        project = ProjectHolder.get();
        // A non-null speedInfo lets restoreSpeedSnippets read speeds without a null check.
        if (project.speedInfo == null) {
            project.speedInfo = new VideoEditPlayerInfo.SpeedInfo();
        }

        inflateToolContent(ResourceIds.durec_video_edit_speed_layout);
        initSnippetBar();
        registerPlayerListener();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (frameExtractor != null) {
            frameExtractor.pause();
        }
    }

    @Override
    protected void onPlayerPrepared(VideoEditPlayer player) {
        super.onPlayerPrepared(player);
        // duration must be set before computeTotalDuration. totalDuration in turn must be ready
        // before setupSnippetView and restoreSpeedSnippets, which both read it.
        duration = player.getDuration();
        computeTotalDuration();
        if (frameExtractor != null) {
            frameExtractor.resume();
        }
        // Thumbnails and saved speed ranges are set up only on the first prepare
        if (firstLoad) {
            setupSnippetView();
            restoreSpeedSnippets();
            firstLoad = false;
        }
        // Later prepares only refresh the speed and redraw the bar.
        refreshSpeedUi();
        snippetContainer.refresh();
    }

    @Override
    protected boolean shouldConfirmExit() {
        // Compares the saved list with the current snippets to report unsaved changes. Counts are
        // checked first, then items pairwise by index against the start-ordered new list. With no
        // saved list, any speed at all counts as a change.
        if (project.speedInfo != null && project.speedInfo.speeds != null) {
            if (project.speedInfo.speeds.size() != speedMap.size()) {
                RecorderLog.logInfo("SpeedVideoActivity", "speed size different\n");
                RecorderLog.logInfo("SpeedVideoActivity", "ori:" + project.speedInfo.speeds.size() + "\n");
                RecorderLog.logInfo("SpeedVideoActivity", "new:" + speedMap.size() + "\n");
                return true;
            }
            List<VideoEditPlayerInfo.SpeedItem> newList = buildSpeedConfigs();
            for (int i = 0; i < newList.size(); i++) {
                if (!project.speedInfo.speeds.get(i).equals(newList.get(i))) {
                    RecorderLog.logInfo("SpeedVideoActivity", "speed content different\n");
                    RecorderLog.logInfo("SpeedVideoActivity", "ori:" + project.speedInfo.speeds.get(i).toString() + "\n");
                    RecorderLog.logInfo("SpeedVideoActivity", "new:" + newList.get(i).toString() + "\n");
                    return true;
                }
            }
            return false;
        } else if (speedMap.size() > 0) {
            RecorderLog.logInfo("SpeedVideoActivity", "add speed different\n");
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the preview screen's result with request code 1 and RESULT_OK saves and finishes;
        // any other result is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            saveAndFinish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            editSelectedSnippet();
        } else if (v == rightButton) {
            openPreview();
        } else if (v == deleteButton) {
            deleteSelectedSnippet();
        }
    }


    /**
     * For each music item, the position (a source time) is taken onto the timeline of oldInfo and
     * back to a source time under newInfo, so music keeps its place in the edited video after the
     * speed change.
     */
    public void remapEffectTimes(VideoEditPlayerInfo oldInfo, VideoEditPlayerInfo newInfo) {
        if (newInfo.musicInfo != null && newInfo.musicInfo.musics != null) {
            for (VideoEditPlayerInfo.MusicItem item : newInfo.musicInfo.musics) {
                // positionLeft and positionRight go through the same two steps independently.
                long newVideoLeft = TimelineMapper.toTimelineTime(oldInfo, item.positionLeft);
                item.positionLeft = TimelineMapper.toSourceTimeOf(newInfo, newVideoLeft);
                long newVideoRight = TimelineMapper.toTimelineTime(oldInfo, item.positionRight);
                item.positionRight = TimelineMapper.toSourceTimeOf(newInfo, newVideoRight);
            }
        }
    }

    @Override
    public String getPageName() {
        return "视频变速页面";
    }
}
