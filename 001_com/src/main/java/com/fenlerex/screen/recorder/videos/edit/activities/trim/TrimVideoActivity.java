/*
 * Lets the user choose a time range of a video on a thumbnail range bar, either to keep it (mode
 * 1, trim) or to cut it out (mode 0, remove middle). isValidVideo reads the video duration, places
 * the cursors at any range already stored in the project info and fills the bar with ten
 * thumbnails. Moving a cursor seeks the player, and preview opens a screen with request code 1
 * whose OK result confirms the edit. Confirming checks the range, writes it and the remapped music
 * positions into the project info, saves it through ProjectHolder and finishes.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.trim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenlerex.screen.recorder.media.VideoThumbGrabber;
import com.fenlerex.screen.recorder.picture.ui.GuideBubbleWindow;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.utils.ViewUtils;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditPreviewActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditWithPlayerActivity;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditPlayer;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBar;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBarContainer;

import app.core.DimenRes;
import app.core.ProjectHolder;
import app.core.ConfigStore;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ToastUtils;
import app.core.ViewIds;
import app.core.VideoEditPlayerInfo;

import java.io.IOException;

/**
 * 视频裁剪
 */
public class TrimVideoActivity extends VideoEditWithPlayerActivity implements RangeSeekBar
        .OnCursorChangeListener, View.OnClickListener {
    /**
     * Set from the intent's mode extra; a missing extra means trim mode, and isIntentValid rejects
     * anything other than 0 or 1.
     */
    private int mEditMode = 1;

    /**
     * Serves as the range bar maximum and as the full-range test in buildTrimConfig; the thumbnail
     * loop multiplies it by 1000 for the grabber.
     */
    private long mDuration = 0;

    /**
     * Read in onCreate and dereferenced in isValidVideo, so it must be set before that call;
     * buildTrimConfig edits this object directly.
     */
    private VideoEditPlayerInfo originPlayerInfo;

    private VideoThumbGrabber thumbGrabber;

    private RangeSeekBarContainer rangeSeekBarContainer;
    private RangeSeekBar rangeSeekBar;
    private View cutInfoBar;
    private TextView previewBtn;

    /**
     * The cursor positions the screen opened with, which shouldConfirmExit compares against.
     */
    private int initialLeft = 0;
    private int initialRight;
    /**
     * Limits the precise-cut tip to the first touch end in this activity, and ConfigStore further
     * limits it to once overall.
     */
    private boolean firstTimeSeek = true;

    public static void launch(Context context, String videoPath, int mode) {
        Intent intent = new Intent(context, TrimVideoActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("mode", mode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private String[] mRenderPlan = new String[] {"CropRender", "RotateRender"};

    @Override
    protected boolean isIntentValid(Intent intent) {
        mEditMode = intent.getIntExtra("mode", 1);
        if (mEditMode != 1 && mEditMode != 0) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean isValidVideo(String videoPath) {
        mDuration = FileUtils.getVideoDuration(videoPath);

        // With no stored range, the cursors span the whole video from 0 to its duration.
        if (mEditMode == 1) {
            // 裁切
            if (originPlayerInfo.trimInfo != null) {
                initialLeft = (int) originPlayerInfo.trimInfo.startTime;
                initialRight = (int) originPlayerInfo.trimInfo.endTime;
            } else {
                initialRight = (int) mDuration;
            }
        } else if (mEditMode == 0) {
            // 抽取
            if (originPlayerInfo.removeMidInfo != null) {
                initialLeft = (int) originPlayerInfo.removeMidInfo.startTime;
                initialRight = (int) originPlayerInfo.removeMidInfo.endTime;
            } else {
                initialRight = (int) mDuration;
            }
        }
        // An IOException while opening the video for thumbnails marks the video as invalid.
        try {
            initThumbnailLoader(videoPath);
            loadThumbnails();
            showRangeGuide();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void configureTimeRender() {
        getPlayer().setTimeRenderFlags(0);
    }

    @Override
    protected void onPlayerSetup(VideoEditPlayer player) {
        player.enableRenders(mRenderPlan);
    }

    @Override
    protected int getTitleResId() {
        return mEditMode == 1 ? StringIds.durec_common_trim : StringIds.durec_remove_middle;
    }

    @Override
    protected int getSaveTextResId() {
        return StringIds.durec_common_ok;
    }

    /**
     * Both cursors seek the player timeline to the cursor's value.
     */
    @Override
    public void onLeftCursorChanged(RangeSeekBar rangeSeekBar, long progress, boolean isDragging) {
        getPlayer().seekTimeline((int) progress);
    }

    @Override
    public void onRightCursorChanged(RangeSeekBar rangeSeekBar, long progress, boolean isDragging) {
        getPlayer().seekTimeline((int) progress);
    }

    private void onCutPointTouched() {
        if (firstTimeSeek) {
            firstTimeSeek = false;
            // The flag is recorded before the tip is shown, so any later touch skips it.
            if (!ConfigStore.getInstance(this).isPreciseCutTipShown()) {
                ConfigStore.getInstance(this).setPreciseCutTipShown();
                showPreciseCutTip();
            }
        }
    }

    private void loadThumbnails() {
        rangeSeekBar.setMax((int) mDuration);
        rangeSeekBar.setPendingCursors(initialLeft, initialRight);
        rangeSeekBar.clearThumbnails();

        // Each range bar has 10 frames.
        int frameNum = 10;
        // The range is split into ten equal steps: for a duration of 5000 the step is 500,000, and
        // thumbnails are grabbed at 0, 500,000 and so on up to 4,500,000, ten in all. The total is
        // a multiple of 1000, so the division is exact, and a zero duration skips the loop.
        long durationPerFrame = mDuration * 1000 / frameNum;
        long time = 0;
        Bitmap bitmap = null;
        while (time < mDuration * 1000) {
            bitmap = thumbGrabber.getThumbnailAt(time, false);
            rangeSeekBar.addThumbnail(bitmap);
            time += durationPerFrame;
        }
        if (thumbGrabber != null) {
            thumbGrabber.releaseThumbGrabber();
        }
    }

    private VideoEditPlayerInfo buildTrimConfig() {
        VideoEditPlayerInfo playerInfo = originPlayerInfo;
        int start = rangeSeekBar.getLeftCursorValue();
        int end = rangeSeekBar.getRightCursorValue();
        if (mEditMode == 1) {
            if (playerInfo.trimInfo == null) {
                playerInfo.trimInfo = new VideoEditPlayerInfo.TrimInfo();
            }
            // The music remap reads trimInfo as the old range, so it must run before startTime and
            // endTime are overwritten below.
            TrimRangeUtils.applyTrimRange(playerInfo, start, end);
            // A range covering the whole video, such as 0 to 8000 on a video of length 8000, is
            // stored as no trim at all.
            if (start == 0 && end == mDuration) {
                playerInfo.trimInfo = null;
            } else {
                playerInfo.trimInfo.startTime = start;
                playerInfo.trimInfo.endTime = end;
            }
        } else if (mEditMode == 0) {
            if (playerInfo.removeMidInfo == null) {
                playerInfo.removeMidInfo = new VideoEditPlayerInfo.RemoveMidInfo();
            }
            // Unlike in trim mode, the remove range is always stored, even when it spans the whole
            // video.
            TrimRangeUtils.applyRemoveRange(playerInfo, start, end);
            playerInfo.removeMidInfo.startTime = start;
            playerInfo.removeMidInfo.endTime = end;
        }
        return playerInfo;
    }

    @Override
    protected void saveVideo() {
        confirmEdit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one previewEdit passes to the preview screen; an OK result
        // confirms using the cursors as they stand now.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                confirmEdit();
            }
        }
    }

    private void initThumbnailLoader(String videoPath) throws IOException {
        thumbGrabber = new VideoThumbGrabber();
        int size = getResources().getDimensionPixelOffset(DimenRes.durec_trim_snippet_min_side_max_width);
        thumbGrabber.setGrabMaxSmallWidth(size);
        // This is the call that can throw the IOException that isValidVideo turns into an invalid
        // video.
        thumbGrabber.setDataSource(videoPath);
    }

    private void initRangeBar() {
        rangeSeekBarContainer = (RangeSeekBarContainer) findViewById(ViewIds.trim_range_seek_bar_container);
        rangeSeekBarContainer.setRangeSeekBarContainerListener(new RangeSeekBarContainer.ContainerListener() {
            @Override
            public void onCursorValueChanged(boolean leftCursor, int value) {
            }

            @Override
            public void onEditRequested(boolean left) {
            }
        });
        rangeSeekBar = (RangeSeekBar) findViewById(ViewIds.trim_range_seek_bar);
        rangeSeekBar.setMaskMode(mEditMode);
        // Cursor changes come back to this activity to seek the player, and each touch end goes to
        // onCutPointTouched for the one-time tip.
        rangeSeekBar.addOnCursorChangeListener(this);

        rangeSeekBar.setInteraction(new RangeSeekBar.OnTouchEndListener() {
            @Override
            public void onTouchEnd() {
                onCutPointTouched();
            }
        });

        cutInfoBar = findViewById(ViewIds.cut_seekbar_infobar);
        previewBtn = (TextView) findViewById(ViewIds.trim_preview_btn);
        previewBtn.setOnClickListener(this);
    }

    private boolean isDurationValid() {
        int duration = rangeSeekBar.getMax();
        int left = rangeSeekBar.getLeftCursorValue();
        int right = rangeSeekBar.getRightCursorValue();

        // Only remove-middle mode is limited: the kept part, left + (duration - right), must be at
        // least 1000. With duration 10000, left 300 and right 9500 the kept 800 fails; trim mode
        // always passes.
        return !(mEditMode == 0 && (left + (duration - right)) < 1000);
    }

    private void previewEdit() {

        if (!isDurationValid()) {
            ToastUtils.show(StringIds.durec_subtitle_duration_limit_prompt);
            return;
        }
        // The preview only writes the chosen range onto this info; unlike buildTrimConfig, it
        // neither remaps music positions nor clears a full trim range.
        VideoEditPlayerInfo playerInfo = ProjectHolder.get();
        playerInfo.name = getVideoPath();
        int start = rangeSeekBar.getLeftCursorValue();
        int end = rangeSeekBar.getRightCursorValue();
        String[] renders = null;
        String key = "";
        int code = 0;
        if (mEditMode == 0) {
            renders = new String[] {"CropRender", "RotateRender"};
            if (playerInfo.removeMidInfo == null) {
                playerInfo.removeMidInfo = new VideoEditPlayerInfo.RemoveMidInfo();
            }
            playerInfo.removeMidInfo.startTime = start;
            playerInfo.removeMidInfo.endTime = end;
            // The key and code depend on the mode, 4 for remove middle and 2 for trim, and go to
            // the preview along with request code 1.
            key = "removeMid";
            code = 4;
        } else if (mEditMode == 1) {
            renders = new String[] {"CropRender", "RotateRender"};
            if (playerInfo.trimInfo == null) {
                playerInfo.trimInfo = new VideoEditPlayerInfo.TrimInfo();
            }
            playerInfo.trimInfo.startTime = start;
            playerInfo.trimInfo.endTime = end;
            key = "trim";
            code = 2;
        } else {
            renders = mRenderPlan;
            code = 0;
            key = "";
        }

        VideoEditPreviewActivity.launchWithConfirm(this, playerInfo, renders, 1, key, code);
    }

    private void confirmEdit() {
        if (!isDurationValid()) {
            ToastUtils.show(StringIds.durec_subtitle_duration_limit_prompt);
            return;
        }
        // The same check as in preview guards saving, so an invalid remove range keeps the screen
        // open with a toast.
        VideoEditPlayerInfo playerInfo = buildTrimConfig();
        ProjectHolder.save(playerInfo);
        finish();
    }

    private void showPreciseCutTip() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GuideBubbleWindow bubbleWindow = new GuideBubbleWindow(TrimVideoActivity.this);
                GuideBubbleWindow.GuideItem.GuideItemBuilder builder = new GuideBubbleWindow.GuideItem
                        .GuideItemBuilder();
                builder.text(getString(StringIds.durec_precise_cut_tip));
                builder.gravity(Gravity.BOTTOM);
                // The bubble sits under the left label view of the range bar container.
                builder.anchorView(rangeSeekBarContainer.findViewById(ViewIds.rangebar_container_lefttext));
                GuideBubbleWindow.GuideItem item = builder.build();
                bubbleWindow.addItem(item);
                bubbleWindow.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base class already finished the activity during its setup, no views are inflated
        // and originPlayerInfo stays null.
        if (isFinishing())
            return;

        inflateToolContent(ResourceIds.durec_video_edit_trim_layout);
        initRangeBar();
        originPlayerInfo = ProjectHolder.get();
    }

    @Override
    protected boolean shouldConfirmExit() {
        // Exit confirmation is asked only when either cursor differs from where isValidVideo
        // placed it.
        return rangeSeekBar.getLeftCursorValue() != initialLeft
                || rangeSeekBar.getRightCursorValue() != initialRight;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rangeSeekBar != null) {
            rangeSeekBar.clearThumbnails();
        }
        if (thumbGrabber != null) {
            thumbGrabber.releaseThumbGrabber();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == previewBtn) {
            previewEdit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (thumbGrabber != null) {
            // Only the decoder is released on pause; the grabber itself is released in
            // loadThumbnails and onDestroy.
            thumbGrabber.releaseDecoder();
        }
    }

    @Override
    public String getPageName() {
        return "视频裁切页面";
    }

    public void showRangeGuide() {
        boolean toShow = false;
        final int tipId;
        // Each mode has its own ConfigStore flag and tip text; tipId is final so the posted
        // Runnable can read it, and any other mode shows nothing.
        if (mEditMode == 0) {
            toShow = ConfigStore.getInstance(this).shouldShowRemoveMiddleSliderGuide();
            tipId = StringIds.durec_guide_remove_middle_video_slider;
        } else if (mEditMode == 1) {
            toShow = ConfigStore.getInstance(this).shouldShowCutSliderGuide();
            tipId = StringIds.durec_guide_cut_video_slider;
        } else {
            tipId = 0;
        }
        if (toShow) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    GuideBubbleWindow bubbleWindow = new GuideBubbleWindow(TrimVideoActivity.this);
                    Point pos = ViewUtils.getViewTopCenter(rangeSeekBar);
                    // The bubble points at the top of the bar, shifted sideways to the left
                    // cursor's x position.
                    pos.x = rangeSeekBar.getLeftCursorX();
                    GuideBubbleWindow.GuideItem.GuideItemBuilder builder =
                            new GuideBubbleWindow.GuideItem.GuideItemBuilder();
                    builder.text(getString(tipId));
                    builder.gravity(Gravity.BOTTOM);
                    builder.anchor(pos);
                    builder.anchorView(rangeSeekBar);

                    GuideBubbleWindow.GuideItem item = builder.build();
                    bubbleWindow.addItem(item);
                    bubbleWindow.show();
                }
            });
        }
    }
}
