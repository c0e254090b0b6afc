/*
 * Lets the user place picture overlays on time ranges of the video being edited, shown as snippets
 * on a seekable timeline over a strip of video thumbnails. On create it takes the shared project
 * from ProjectHolder. On the first prepare of the player it starts the thumbnail handler thread
 * and rebuilds the saved pictures that still fit the effective duration. Player progress moves the
 * timeline's center value, and dragging the timeline seeks the player back through toSourceTime,
 * so the two time bases stay in step. Picking an image (request 256) adds a snippet, and a
 * confirmed preview (request 1) saves. saveAndFinish writes the sorted picture list back to the
 * project, or clears it when the list is empty.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlerex.screen.recorder.media.VideoThumbGrabber;
import com.fenlerex.screen.recorder.picture.picker.data.ImageItem;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.picture.picker.MediaPicker;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.EditStateHelper;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditPreviewActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditWithPlayerActivity;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditPlayer;
import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBarContainer;
import com.fenlerex.screen.recorder.videos.edit.ui.SnippetBgView;
import com.fenlerex.screen.recorder.videos.edit.ui.SnippetSeekBarContainer;
import com.fenlerex.screen.recorder.videos.edit.ui.SnippetTimelineView;

import app.core.DebugFlags;
import app.core.DimenRes;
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

public class AddPictureActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {
    private TextView addButton;
    private View previewButton;
    private TextView timeText;
    private TextView leftTimeText;
    private TextView rightTimeText;

    private PictureWallController snippetController;
    private SnippetSeekBarContainer snippetContainer;

    private VideoEditPlayerInfo project;

    /**
     * Renders enabled on the edit player; PictureRender is not among them, and onPreviewClick
     * appends it only to the copy handed to the preview.
     */
    private String[] renderNames = {"BGMRender", "BackgroundRender", "CropRender", "RotateRender"};
    private VideoThumbGrabber thumbnailProvider;
    private ThumbnailHandler thumbnailHandler;
    private long currentTime;
    /**
     * False until the first rendered frame after create or resume; while false,
     * onSnippetEnterCenter ignores entries, and the rendered listener in bindViews focuses the
     * center snippets once and sets it true.
     */
    private boolean centerSnippetsHandled = false;
    /**
     * Restricts thumbnail handler setup and removeInvalidSnippets to the first onPlayerPrepared;
     * later prepares only refresh the durations and the container.
     */
    private boolean needsInit = true;
    private long playerDuration = 0;
    /**
     * Effective edit duration from TimelineMapper; it bounds progress clamping, the duration
     * dialog ranges, saved-picture validation and the thumbnail count, while playerDuration keeps
     * the raw player value it is derived from.
     */
    private long totalDuration = 0;

    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, AddPictureActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP removes activities
        // stacked above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already chosen to finish, view setup and project loading are
        // skipped.
        if (isFinishing()) {
            return;
        }

        inflateToolContent(ResourceIds.durec_video_edit_add_picture_layout);
        initViews();
        bindViews();

        project = ProjectHolder.get();
        // removeInvalidSnippets dereferences project.pictureInfo, so an empty one is created here
        // when none is stored.
        if (project.pictureInfo == null) {
            project.pictureInfo = new VideoEditPlayerInfo.PictureInfo();
        }
        setShouldRestoreState(false);
    }

    @Override
    protected boolean isValidVideo(String videoPath) {
        try {
            // Opening the grabber on the path doubles as the validity check, because setDataSource
            // throws IOException for an unreadable video; the decoder is released at once and set
            // up again in onPlayerPrepared.
            initThumbnailProvider(videoPath);
            if (thumbnailProvider != null) {
                thumbnailProvider.releaseDecoder();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (thumbnailHandler != null) {
            // Queued thumbnail requests are dropped, and the grabber is released on the handler
            // thread after any decode already running has finished.
            thumbnailHandler.removeCallbacksAndMessages(null);
            final VideoThumbGrabber provider = thumbnailProvider;
            if (provider != null) {
                thumbnailHandler.post(provider::releaseThumbGrabber);
            }
            // quitSafely still handles the messages already due, including the release posted
            // above, before the thread ends.
            thumbnailHandler.getLooper().quitSafely();
        } else if (thumbnailProvider != null) {
            thumbnailProvider.releaseThumbGrabber();
        }

        FontFileManager.getInstance().clear();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (thumbnailProvider != null) {
            // The decoder is released while paused and set up again by onPlayerPrepared.
            thumbnailProvider.releaseDecoder();
        }

        // Cleared so that after resume, focusing the center snippets waits for the next rendered
        // frame.
        centerSnippetsHandled = false;
        if (snippetController != null) {
            // Blurs every snippet under the center line so that none stays focused while the
            // screen is paused.
            for (SnippetTimelineView.Snippet snippet : snippetContainer.getCenterSnippets()) {
                snippetController.blurItem(snippet.id);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the preview started by onPreviewClick; RESULT_OK there means the user
        // confirmed, so the edit is saved without returning to this screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                saveAndFinish();
            }
        } else if (requestCode == 256) {
            if (resultCode == RESULT_OK && data != null) {
                final ArrayList<ImageItem> selectMediaList = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (selectMediaList != null && selectMediaList.size() > 0) {
                    // The picker is limited to one item, so only the first selection is used.
                    MediaItem selectImageItem = selectMediaList.get(0);
                    String imagePath = selectImageItem.getPath();
                    if (!TextUtils.isEmpty(imagePath)) {
                        // The value returned here is the key for the new snippet; it goes to both
                        // addTextItem and focusItem.
                        long time = snippetContainer.getValueForPosition(2000L);
                        snippetController.addTextItem(time, imagePath);
                        snippetController.focusItem(time);
                        EditStateHelper.reportPictureAdded();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getTitleResId() {
        return StringIds.durec_add_image;
    }

    @Override
    protected int getSaveTextResId() {
        return StringIds.durec_common_ok;
    }

    @Override
    protected void onPlayerSetup(VideoEditPlayer player) {
        player.enableRenders(renderNames);
    }

    @Override
    protected void onPlayerPrepared(VideoEditPlayer player) {
        super.onPlayerPrepared(player);
        // The duration has to be known before totalDuration is computed, and totalDuration is used
        // by the handler setup and the snippet validation below.
        playerDuration = player.getDuration();
        refreshTotalDuration();
        if (thumbnailProvider != null) {
            thumbnailProvider.setupDecoder();
        }

        if (needsInit) {
            // Runs before removeInvalidSnippets because it passes totalDuration to the container
            // through setDuration before any saved picture is placed.
            initThumbnailHandler();
            removeInvalidSnippets();
            needsInit = false;
        }
        snippetContainer.refresh();
    }

    @Override
    protected void onPlayerSeekComplete(VideoEditPlayer player) {
        snippetController.setDecorationEnabled(true);
    }

    @Override
    protected void saveVideo() {
        saveAndFinish();
    }

    @Override
    protected boolean shouldConfirmExit() {
        // Returns true when no pictures are stored but snippets exist, when the counts differ, or
        // when any entry of a freshly built, start-sorted list differs from the stored list at the
        // same index. For example, 2 stored pictures against 3 snippets returns true without
        // comparing contents.
        if (project != null && snippetContainer != null) {
            List<SnippetTimelineView.Snippet> currSnippets = snippetContainer.getAllSnippets();
            VideoEditPlayerInfo.PictureInfo oriPictureInfo = project.pictureInfo;
            if (oriPictureInfo == null || oriPictureInfo.pictures == null) {
                if (currSnippets.size() > 0) {
                    RecorderLog.logInfo("AddPic", "add picture different\n");
                    return true;
                }
                return false;
            }
            if (oriPictureInfo.pictures.size() != currSnippets.size()) {
                if (DebugFlags.debugEnabled) {
                    RecorderLog.logInfo("AddPic", "picture size different\n");
                    RecorderLog.logInfo("AddPic", "ori:" + oriPictureInfo.pictures.size() + "\n");
                    RecorderLog.logInfo("AddPic", "new:" + currSnippets.size() + "\n");
                }
                return true;
            }
            List<VideoEditPlayerInfo.PictureItem> currPictures = oriPictureInfo.pictures;
            List<VideoEditPlayerInfo.PictureItem> newPictures = buildPictureList();
            for (int i = 0; i < newPictures.size(); ++i) {
                if (!currPictures.get(i).equals(newPictures.get(i))) {
                    if (DebugFlags.debugEnabled) {
                        RecorderLog.logInfo("AddPic", "picture content different\n");
                        RecorderLog.logInfo("AddPic", "ori:" + currPictures.get(i).toString() + "\n");
                        RecorderLog.logInfo("AddPic", "new:" + newPictures.get(i).toString() + "\n");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void initThumbnailProvider(String videoPath) throws IOException {
        thumbnailProvider = new VideoThumbGrabber();
        // The thumbnail size limit comes from the snippet dimension resource, so thumbnails match
        // the strip they are drawn into.
        int desiredMinSideMaxLength = getResources().getDimensionPixelOffset(DimenRes.durec_video_edit_snippet_min_side_max_width);
        thumbnailProvider.setGrabMaxSmallWidth(desiredMinSideMaxLength);
        thumbnailProvider.setDataSource(videoPath);
    }

    private void initViews() {
        snippetContainer = (SnippetSeekBarContainer) findViewById(ViewIds.durec_picture_snippetbar_container);
        snippetContainer.setNeedOccupyChecker(false);
        snippetContainer.setCenterSnippetListener(new SnippetTimelineView.SnippetListener() {

            @Override
            public void onSnippetLeaveCenter(SnippetTimelineView.Snippet snippet) {
                snippetController.blurItem(snippet.id);
            }

            @Override
            public void onSnippetSelected(SnippetTimelineView.Snippet snippet) {

            }

            @Override
            public void onSnippetEnterCenter(SnippetTimelineView.Snippet snippet) {
                // Enter events that arrive before the first rendered frame are skipped; the
                // rendered listener focuses those snippets once the frame exists.
                if (!centerSnippetsHandled) {
                    return;
                }
                snippetController.focusItem(snippet.id);
            }
        });

        snippetContainer.setCenterValueChangeListener(value -> {
            // Timeline values are edit time, and the player seeks in source time, so the value is
            // converted first. The label keeps showing the edit value.
            long outputTime = toSourceTime(value);
            startPlayback();
            seekTo((int) outputTime);
            timeText.setText(RangeSeekBarContainer.formatTimestamp(value, totalDuration));
            snippetController.setDecorationEnabled(true);
        });

        snippetContainer.setSlideListener(new SnippetTimelineView.SlideListener() {
            private long lastSlideTime = 0;

            @Override
            public void onSliding(int direction, long value) {
                // Label updates are throttled to one per 100 ms; onSlideEnd resets lastSlideTime
                // to 0, so the first update of the next drag is never skipped.
                if (System.currentTimeMillis() - lastSlideTime < 100) {
                    return;
                }
                lastSlideTime = System.currentTimeMillis();
                // Direction 1 updates the left label and direction 2 the right one; any other
                // direction leaves both unchanged.
                if (direction == 1) {
                    if (leftTimeText.getVisibility() == View.GONE) {
                        leftTimeText.setVisibility(View.VISIBLE);
                    }
                    leftTimeText.setText(RangeSeekBarContainer.formatTimestamp(value, totalDuration));
                } else if (direction == 2) {
                    if (rightTimeText.getVisibility() == View.GONE) {
                        rightTimeText.setVisibility(View.VISIBLE);
                    }
                    rightTimeText.setText(RangeSeekBarContainer.formatTimestamp(value, totalDuration));
                }
            }

            @Override
            public void onSlideEnd(int direction) {
                // A slide with direction 0 hides the labels but is not reported.
                if (direction != 0) {
                    EditStateHelper.reportSnippetSlide();
                }
                leftTimeText.setVisibility(View.GONE);
                rightTimeText.setVisibility(View.GONE);
                lastSlideTime = 0;
            }

            @Override
            public void onSlideStart(int direction) {

            }
        });
        snippetContainer.layoutViews(
                getResources().getDimensionPixelSize(DimenRes.durec_edit_video_snippet_container_height),
                getResources().getDimensionPixelSize(DimenRes.durec_edit_video_snippet_bg_height),
                getResources().getDimensionPixelSize(DimenRes.durec_edit_video_snippet_bg_frame_width));
        timeText = (TextView) findViewById(ViewIds.durec_picture_snippetbar_time);
        leftTimeText = (TextView) findViewById(ViewIds.durec_picture_snippetbar_left_time);
        rightTimeText = (TextView) findViewById(ViewIds.durec_picture_snippetbar_right_time);
        addButton = (TextView) findViewById(ViewIds.durec_picture_add);
        addButton.setOnClickListener(this);
        previewButton = findViewById(ViewIds.durec_picture_preview);
        previewButton.setOnClickListener(this);

        snippetController = new PictureWallController(this, new PictureWallController.PictureWallListener() {
            @Override
            public void onDurationClick(long value) {
                editSnippetDuration(value);
                EditStateHelper.reportDurationClick();

            }

            @Override
            public void onItemChanged(long value) {
                // The change is reported only when the container accepts the value as a placement.
                if (snippetContainer.canPlaceAt(value)) {
                    EditStateHelper.reportPictureChanged();
                }
            }

            @Override
            public void onItemClosed(long value) {
                // The timeline is centered on the closed item before it is hidden.
                snippetContainer.setCenterValue(value);
                snippetController.hideItem(value);
                EditStateHelper.reportPictureClosed();

            }
        });
    }

    private void onAddClick() {
        startPlayback();
        snippetController.setDecorationEnabled(true);
        // The picker opens only when isValueOccupied(1000L) holds; otherwise the duration-limit
        // toast is shown. The add click is reported in both cases.
        if (snippetContainer.isValueOccupied(1000L)) {
            openImagePicker();
        } else {
            ToastUtils.show(StringIds.durec_subtitle_duration_limit_prompt);
        }
        EditStateHelper.reportAddClick();
    }

    private void onPreviewClick() {
        // Writes the current list into the project the same way saveAndFinish does, without
        // ProjectHolder.save. It then opens the preview with request code 1, which comes back to
        // onActivityResult.
        VideoEditPlayerInfo project = ProjectHolder.get();
        List<VideoEditPlayerInfo.PictureItem> pictureList = buildPictureList();
        if (pictureList.size() > 0) {
            if (project.pictureInfo == null) {
                project.pictureInfo = new VideoEditPlayerInfo.PictureInfo();
            }
            project.pictureInfo.pictures = pictureList;
        } else {
            project.pictureInfo = null;
        }

        // The copy has one extra slot, null until the next line fills it; with the 4 names above,
        // the preview gets 5 renders.
        String[] rendersToEnable = Arrays.copyOf(renderNames, renderNames.length + 1);
        rendersToEnable[renderNames.length] = "PictureRender";
        VideoEditPreviewActivity.launchWithConfirm(this, project, rendersToEnable, 1, "addPicture", 14);
    }

    public void editSnippetDuration(long value) {
        final DurationEditDialog dialog = new DurationEditDialog(this);
        // When no snippet lies at the value, the method returns and the dialog is never shown.
        SnippetTimelineView.Snippet snippet = snippetContainer.getSnippetAtValue(value);
        if (null == snippet) {
            return;
        }
        // Both bounds are floored to whole 100 ms steps before going to the pickers, so a snippet
        // at 3456 to 7899 opens as 3400 to 7800.
        final long oriStart = (snippet.start / 100) * 100;
        final long oriEnd = (snippet.end / 100) * 100;
        dialog.setStartRange(0, totalDuration, oriStart);
        dialog.setEndRange(0, totalDuration, oriEnd);
        dialog.setListener(new DurationEditDialog.DurationEditListener() {
            @Override
            public void onConfirm(long start, long end) {
                if (start != oriStart || end != oriEnd) {
                    EditStateHelper.reportDurationChanged();
                }
                // The change report compares the picker values before alignment. Only end is
                // passed through alignToHundred with totalDuration, and addSnippet then re-places
                // the snippet under the same value key.
                end = TimelineMapper.alignToHundred(end, totalDuration);
                snippetContainer.addSnippet(value, start, end);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void bindViews() {
        VideoRenderPlayer player = getPlayer();
        // Converts each player position to edit time clamped to 0..totalDuration, then moves both
        // the label and the timeline center to it.
        player.addProgressListener((position, duration) -> {
            currentTime = toEditTime(position, true);
            timeText.setText(RangeSeekBarContainer.formatTimestamp(currentTime, totalDuration));
            snippetContainer.setSnippetSeekBarCenterValue(currentTime);
        });
        player.addStateListener((playing, playIndex, position) -> {
            // Decorations are turned off while playing and back on when playback stops.
            if (playing) {
                snippetController.setDecorationEnabled(false);
            } else {
                snippetController.setDecorationEnabled(true);
            }
        });
        player.addOverlayView(snippetController.getDecorationView());
        // Runs on each rendered frame but acts only once per create or resume, focusing the
        // snippets that lie under the center line.
        player.addRenderedListener(() -> {
            if (!centerSnippetsHandled) {
                centerSnippetsHandled = true;
                for (SnippetTimelineView.Snippet snippet : snippetContainer.getCenterSnippets()) {
                    snippetController.focusItem(snippet.id);
                }
            }
        });
    }

    private void refreshTotalDuration() {
        totalDuration = TimelineMapper.getEffectiveDurationOf(project, playerDuration);
    }

    /**
     * Despite its name, this maps a player position to edit time via TimelineMapper.toTimelineTime.
     * With enableCheck the result is clamped to 0..totalDuration.
     */
    private long toEditTime(long sourceTime, boolean enableCheck) {
        VideoEditPlayerInfo project = this.project;
        if (project == null) {
            // Without a project, times pass through unchanged.
            return sourceTime;
        }

        sourceTime = TimelineMapper.toTimelineTime(project, sourceTime);
        if (enableCheck) {
            if (sourceTime < 0) {
                sourceTime = 0;
            }
            if (sourceTime > totalDuration) {
                sourceTime = totalDuration;
            }
        }
        return sourceTime;
    }

    /**
     * Maps edit time to the time the player seeks to, via TimelineMapper.toSourceTimeOf.
     */
    private long toSourceTime(long editTime) {
        VideoEditPlayerInfo project = this.project;
        if (project == null) {
            // Without a project, the edit time is returned unchanged.
            return editTime;
        }

        return TimelineMapper.toSourceTimeOf(project, editTime);
    }

    private List<VideoEditPlayerInfo.PictureItem> buildPictureList() {
        List<VideoEditPlayerInfo.PictureItem> items = new ArrayList<>();
        for (SnippetTimelineView.Snippet snippet : snippetContainer.getAllSnippets()) {
            VideoEditPlayerInfo.PictureItem item = new VideoEditPlayerInfo.PictureItem();
            // saveItemData fills the picture data stored under the snippet's id; the times set
            // next overwrite it with the snippet's range converted from edit time to source time.
            snippetController.saveItemData(snippet.id, item);
            item.startTime = toSourceTime(snippet.start);
            item.endTime = toSourceTime(snippet.end);
            items.add(item);
        }
        Collections.sort(items, new Comparator<VideoEditPlayerInfo.PictureItem>() {
            @Override
            public int compare(VideoEditPlayerInfo.PictureItem o1, VideoEditPlayerInfo.PictureItem o2) {
                // in a imprecise way
                long offset = o1.startTime - o2.startTime;
                // The long difference is clamped to -1..1 before the int cast, so a large gap such
                // as 5,000,000,000 ms still gives 1 and not a truncated value.
                return (int) Math.max(Math.min(offset, 1), -1);
            }
        });
        return items;
    }

    private void saveAndFinish() {
        List<VideoEditPlayerInfo.PictureItem> pictureList = buildPictureList();
        // An empty list stores a null pictureInfo, not an empty one, and ProjectHolder.save then
        // persists the project before the screen closes.
        if (pictureList.size() > 0) {
            if (project.pictureInfo == null) {
                project.pictureInfo = new VideoEditPlayerInfo.PictureInfo();
            }
            project.pictureInfo.pictures = pictureList;
        } else {
            project.pictureInfo = null;
        }
        ProjectHolder.save(project);

        finish();
    }

    private void removeInvalidSnippets() {
        if (project.pictureInfo.pictures == null) {
            return;
        }
        List<VideoEditPlayerInfo.PictureItem> needRemovedPictures = new ArrayList<>();
        for (VideoEditPlayerInfo.PictureItem item : project.pictureInfo.pictures) {
            // Stored times are source times; they are converted without clamping, so ranges partly
            // outside the timeline can still be clipped below.
            long startTime = toEditTime(item.startTime, false);
            long endTime = toEditTime(item.endTime, false);
            // Drops pictures that start after the timeline ends or end at or before its start.
            if (startTime > totalDuration || endTime <= 0) { // validate input
                needRemovedPictures.add(item);
                continue;
            }
            if (startTime < 0) {
                startTime = 0;
            }
            if (endTime > totalDuration) {
                endTime = totalDuration;
            }
            // Partial overlaps are clipped first. With totalDuration 10000, a picture at
            // 9500..12000 becomes 9500..10000, which is 500 ms and is removed, while one at
            // -2000..3000 becomes 0..3000 and is kept.
            long duration = endTime - startTime;
            if (duration < 1000L || duration < 1000L) {
                needRemovedPictures.add(item);
            } else {
                if (item.path == null) {
                    needRemovedPictures.add(item);
                } else {
                    if (snippetContainer.isRangeAvailable(startTime, duration)) {
                        // Survivors get a fresh id from the container and have the clipped range
                        // stored back as source times before the controller recreates them.
                        item.id = snippetContainer.getValueAtOffset(startTime, duration);
                        item.startTime = toSourceTime(startTime);
                        item.endTime = toSourceTime(endTime);
                        snippetController.addItemFromData(item);
                    } else {
                        needRemovedPictures.add(item);
                    }

                }

            }
        }

        // Removal is done after the loop, because removing from the list while the for-each is
        // iterating it would throw ConcurrentModificationException.
        project.pictureInfo.pictures.removeAll(needRemovedPictures);
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            onAddClick();
        } else if (v == previewButton) {
            onPreviewClick();
        }
    }

    @Override
    public String getPageName() {
        return "添加图片页面";
    }

    //图片选择
    public void openImagePicker() {
        // Single-image picker without preview, GIFs or camera; its result comes back to
        // onActivityResult under request 256.
        MediaPicker.MediaPickerBuilder builder = MediaPicker.newBuilder();
        builder.setPreviewEnabled(false);
        builder.setDataType(2);
        builder.setMaxCount(1);
        builder.setShowGif(false);
        builder.setShowCamera(false);
        builder.start(this, 256);
    }

    public void initThumbnailHandler() {
        // The thread and the decorator are created only once; every later call does nothing.
        if (null == thumbnailHandler) {
            HandlerThread thread = new HandlerThread("PictureImageGetHandler");
            thread.start();
            thumbnailHandler = new ThumbnailHandler(thread.getLooper());
            snippetContainer.setDuration(totalDuration);
            snippetContainer.setDecoration(new SnippetBgView.ItemDecorator() {
                @Override
                public void bindItem(SnippetBgView.ContentViewHolder viewHolder, int position) {
                    // A recycled holder may still have a request queued for its old position, so
                    // that request is cancelled, along with any pending one for the new position,
                    // before a single new request is sent.
                    thumbnailHandler.removeMessages(viewHolder.position);
                    viewHolder.position = position;
                    thumbnailHandler.removeMessages(position);
                    // The message carries the position in what, the holder in obj and the
                    // thumbnail count in arg1.
                    Message message = thumbnailHandler.obtainMessage(position, viewHolder);
                    message.arg1 = getCount();
                    message.sendToTarget();
                }

                @Override
                public int getCount() {
                    // one thumbnail for every two seconds
                    return (int) Math.ceil(totalDuration * 1.0f / 2000.0f);
                }
            });
            snippetContainer.updateRatio();
        }
    }

    /**
     * Runs on the HandlerThread, so thumbnail decoding stays off the UI thread; results are posted
     * back to the UI thread.
     */
    private class ThumbnailHandler extends Handler {
        ThumbnailHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int position = msg.what;
            SnippetBgView.ContentViewHolder viewHolder = (SnippetBgView.ContentViewHolder) msg.obj;
            int length = msg.arg1;
            // The field is read once into a local, so a release during teardown cannot null it
            // between the check and the use.
            VideoThumbGrabber provider = thumbnailProvider;
            if (provider == null) {
                return;
            }

            // Spreads positions evenly over the edit timeline: with totalDuration 10000 and length
            // 5, position 3 maps to 10000 * 2 / 5 = 4000 ms and position 1 to 0.
            int time = (int) (totalDuration * (position - 1) / length);
            // The edit time is converted to source time and multiplied by 1000 before being passed
            // to the grabber; a null bitmap leaves the holder unchanged.
            Bitmap bitmap = provider.getThumbnailAt(toSourceTime(time) * 1000L, false);
            if (bitmap == null) {
                return;
            }
            ThreadHelper.runOnUiThread(() -> {
                // The holder may have been rebound while decoding, so the bitmap is applied only
                // if the holder still sits at the position it was requested for.
                if (viewHolder.getAdapterPosition() == position) {
                    viewHolder.imageView.setImageBitmap(bitmap);
                }
            });
        }
    }
}
