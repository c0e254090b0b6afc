/*
 * Runs the main video edit screen. It builds a fresh edit project in ProjectHolder, previews the
 * video in the player base class and puts a horizontal tab bar of tools below it. A tab tap
 * records in toolState that a tool screen is open, then starts that tool's activity with the video
 * path. onResume reads the project back from ProjectHolder so this screen sees what was saved
 * there meanwhile. The trim and remove-middle tabs first check whether their range already holds
 * an edit, ask before discarding it, then clear it and open the trim screen. Saving releases the
 * player and hands the project, edit task and progress overlay to VideoEditLauncher, which closes
 * this screen on success.
 */
package com.fenlerex.screen.recorder.videos.edit.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ConfigStore;
import app.core.DebugFlags;
import app.core.DrawableIds;
import app.core.ProjectHolder;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.VideoDao;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;

import com.fenlerex.screen.recorder.player.exo.DuExoGLVideoView;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.EditStateHelper;
import com.fenlerex.screen.recorder.videos.edit.VideoEditLauncher;
import com.fenlerex.screen.recorder.videos.edit.VideoEditTask;
import com.fenlerex.screen.recorder.videos.edit.activities.bgpicture.AddBGPictureActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.AddCaptionActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.crop.CropVideoActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.inoutro.AddIntroOrOutroActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.inoutro.IntroOutroFileManager;
import com.fenlerex.screen.recorder.videos.edit.activities.music.AddBGMusicActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.picture.AddPictureActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.rotate.RotateVideoActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.speed.SpeedVideoActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.trim.TrimRangeUtils;
import com.fenlerex.screen.recorder.videos.edit.activities.trim.TrimVideoActivity;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditPlayer;
import com.fenlerex.screen.recorder.videos.edit.ui.VideoEditProgressView;
import com.fenlerex.screen.recorder.videos.edit.ui.WaterMarkView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class VideoEditActivity extends VideoEditWithPlayerActivity
        implements VideoEditTabAdapter.OnTabClickListener {

    /**
     * Renderers that onPlayerSetup switches on in the player. The full-screen preview gets a copy
     * with WaterMarkRender appended when the watermark flag is on, so this array itself keeps six
     * entries.
     */
    private String[] renderNames = new String[]{"BGMRender", "SubtitleRender", "BackgroundRender", "CropRender", "RotateRender", "PictureRender"};
    private VideoEditPlayerInfo project;
    /**
     * Created in isValidVideo. The progress overlay's cancel button releases it, and initSaveFlow
     * passes it to VideoEditLauncher.
     */
    private VideoEditTask editSession;
    private ToolSelection toolState = new ToolSelection();
    private RecyclerView toolRecycler;
    private VideoEditProgressView progressView;
    /**
     * Set from the player in onPlayerPrepared and 0 until then. A trim or cut counts as untouched
     * only when it spans exactly 0 to this value.
     */
    private long videoDuration;
    /**
     * Half the screen width: the x position that scrollToView brings a tapped tab's centre to.
     */
    private int centerOffset;
    /**
     * Last size reported by the player view's size listener, read by pickBackground. Both stay 0
     * until the first report.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Drops the edit for one range tool before the trim screen opens. Section 1 resets the removed
     * middle part to an empty 0..0 range, and section 0 widens the trim back to the whole video.
     * The project field is nulled and the project saved back to ProjectHolder. If the matching
     * info is already null, nothing changes.
     */
    private void clearEditSection(int section) {
        if (section == 1) {
            VideoEditPlayerInfo current = this.project;
            if (current.removeMidInfo != null) {
                // Apply the neutral range before nulling the info so the project no longer carries
                // the cut.
                TrimRangeUtils.applyRemoveRange(current, 0, 0);
                VideoEditPlayerInfo current2 = this.project;
                current2.removeMidInfo = null;
                ProjectHolder.save(current2);
                return;
            }
        }
        if (section == 0) {
            VideoEditPlayerInfo current = this.project;
            if (current.trimInfo != null) {
                TrimRangeUtils.applyTrimRange(current, 0, (int) this.videoDuration);
                VideoEditPlayerInfo current2 = this.project;
                current2.trimInfo = null;
                ProjectHolder.save(current2);
            }
        }
    }

    private void initSaveFlow() {
        // The callback leaves the screen on success and resets the player on failure. The reset is
        // needed because saveVideo released the player before this call.
        VideoEditLauncher.startEdit(this, getVideoPath(), this.project,
                editSession, progressView, new VideoEditLauncher.EditCallback() {
                    @Override
                    public void onProgress(int progress) {}

                    @Override
                    public void onStart() {}

                    @Override
                    public void onComplete() {
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        getPlayer().reset();
                    }
                });
    }

    /**
     * Maps the crop ratio type to the label used when reporting a save. For example, type 5 gives
     * "16-9".
     */
    private String getAspectRatioName() {
        VideoEditPlayerInfo videoEditPlayerInfo = this.project;
        if (videoEditPlayerInfo != null) {
            VideoEditPlayerInfo.CropInfo cropInfo = videoEditPlayerInfo.cropInfo;
            if (cropInfo != null) {
                switch (cropInfo.ratioType) {
                    case 2:
                        return "1-1";
                    case 3:
                        return "4-3";
                    case 4:
                        return "3-4";
                    case 5:
                        return "16-9";
                    case 6:
                        return "9-16";
                }
                // Any other ratio type, 0 and 1 included, counts as free cropping.
                return "free";
            }
        }
        // No project or no crop info gives an empty string, and saveVideo then reports nothing.
        return "";
    }

    /**
     * Returns true as soon as any one edit differs from its untouched state, checked in a fixed
     * order, so leaving would lose work. With duration 60000, a trim of 0..60000 is untouched, but
     * 5000..60000 counts as an edit.
     */
    @Override
    protected boolean shouldConfirmExit() {
        VideoEditPlayerInfo videoEditPlayerInfo = this.project;
        RecorderLog.logInfo("vea", "isAdjust:" + videoEditPlayerInfo.toString());
        VideoEditPlayerInfo.TrimInfo trimInfo = videoEditPlayerInfo.trimInfo;
        if (trimInfo != null && (trimInfo.startTime != 0 || trimInfo.endTime != this.videoDuration)) {
            return true;
        }
        VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = videoEditPlayerInfo.removeMidInfo;
        if (removeMidInfo != null && (removeMidInfo.startTime != 0 || removeMidInfo.endTime != this.videoDuration)) {
            return true;
        }
        VideoEditPlayerInfo.MusicInfo musicInfo = videoEditPlayerInfo.musicInfo;
        if (musicInfo != null) {
            // A volume other than 1.0 means the original audio level was changed even if no music
            // was added.
            if (musicInfo.audioVolume != 1.0f) {
                return true;
            }
            List<VideoEditPlayerInfo.MusicItem> musicItems = musicInfo.musics;
            if (musicItems != null && musicItems.size() > 0) {
                return true;
            }
        }
        VideoEditPlayerInfo.SubtitleInfo subtitleInfo = videoEditPlayerInfo.subtitleInfo;
        if (subtitleInfo != null) {
            List<VideoEditPlayerInfo.SubtitleItem> subtitleItems = subtitleInfo.subtitles;
            if (subtitleItems != null && subtitleItems.size() > 0) {
                return true;
            }
        }
        VideoEditPlayerInfo.BgImageInfo bgImageInfo = videoEditPlayerInfo.bgImageInfo;
        if (bgImageInfo != null && bgImageInfo.bitmap != null) {
            return true;
        }
        VideoEditPlayerInfo.CropInfo cropInfo = videoEditPlayerInfo.cropInfo;
        if (cropInfo != null && cropInfo.cropRect != null) {
            return true;
        }
        VideoEditPlayerInfo.RotationInfo rotationInfo = videoEditPlayerInfo.rotationInfo;
        if (rotationInfo != null && rotationInfo.rotation != 0) {
            return true;
        }
        VideoEditPlayerInfo.IntroAndOutroInfo introAndOutroInfo = videoEditPlayerInfo.introAndOutroInfo;
        // True when the info exists and holds an intro, an outro or both.
        if (!(introAndOutroInfo == null || (introAndOutroInfo.introInfo == null && introAndOutroInfo.outroInfo == null))) {
            return true;
        }
        VideoEditPlayerInfo.SpeedInfo speedInfo = videoEditPlayerInfo.speedInfo;
        if (speedInfo != null) {
            List<VideoEditPlayerInfo.SpeedItem> speedItems = speedInfo.speeds;
            if (speedItems != null && speedItems.size() > 0) {
                return true;
            }
        }
        VideoEditPlayerInfo.PictureInfo pictureInfo = videoEditPlayerInfo.pictureInfo;
        if (pictureInfo != null) {
            List<VideoEditPlayerInfo.PictureItem> pictureItems = pictureInfo.pictures;
            if (pictureItems != null && pictureItems.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean shouldAutoPlay() {
        // Playback does not start by itself while the saving overlay is on screen.
        return !this.progressView.isVisibleNow();
    }

    @Override
    protected int getSaveTextResId() {
        return StringIds.durec_common_save;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.durec_video_edit;
    }

    @Override
    protected void saveVideo() {
        // The player is freed before the edit task starts. On failure the callback in initSaveFlow
        // resets it.
        getPlayer().release();
        initSaveFlow();
        // Reported only when a crop was set, as getAspectRatioName returns empty otherwise.
        String aspectratioName = getAspectRatioName();
        if (!TextUtils.isEmpty(aspectratioName)) {
            EditStateHelper.reportCropRatio(aspectratioName);
        }
    }

    @Override
    protected void configureTimeRender() {
        getPlayer().setTimeRenderFlags(30);
    }

    @Override
    protected void onPlayerSetup(VideoEditPlayer player) {
        player.enableRenders(this.renderNames);
    }

    @Override
    public String getPageName() {
        return "\u89c6\u9891\u7f16\u8f91\u9875\u9762";
    }

    @Override
    protected boolean isValidVideo(String filePath) {
        // If the constructor throws, the exception is only printed, the field keeps its earlier
        // value, and on first use the check below returns false.
        try {
            this.editSession = new VideoEditTask(filePath, "edit");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.editSession != null;
    }

    @Override
    protected void onPlayerPrepared(VideoEditPlayer player) {
        super.onPlayerPrepared(player);
        // The base class runs first. After this, range checks compare against the real length
        // instead of 0.
        this.videoDuration = player.getDuration();
    }

    @Override
    protected int getResumeMode() {
        int selectedTool = this.toolState.selectedTool;
        if (selectedTool == 0) {
            return 3;
        }
        if (selectedTool == 1) {
            return 1;
        }
        return super.getResumeMode();
    }

    private void setupPlayerListeners() {
        final VideoEditPlayer player = getPlayer();
        player.setFullScreenVisible(true);
        player.setOnShowFullScreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the preview as the screen being opened so getResumeMode picks its mode
                // when this screen comes back.
                VideoEditActivity.this.toolState.selectedTool = 0;
                String[] strArr = VideoEditActivity.this.renderNames;
                if (DebugFlags.watermarkEnabled) {
                    // Arrays.copyOf gives a new array one slot longer. The extra slot is filled
                    // next, and renderNames itself is not changed.
                    strArr = Arrays.copyOf(VideoEditActivity.this.renderNames, VideoEditActivity.this.renderNames.length + 1);
                    strArr[VideoEditActivity.this.renderNames.length] = "WaterMarkRender";
                }
                VideoEditPreviewActivity.launchReadOnly(VideoEditActivity.this, VideoEditActivity.this.project, strArr, 0, player.getAllSectionProgress(), "videoEdit", 30);
            }
        });
        player.addViewSizeListener(new DuExoGLVideoView.OnVideoViewSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                // Kept only for the background picker's orientation check.
                VideoEditActivity.this.videoWidth = width;
                VideoEditActivity.this.videoHeight = height;
            }
        });
    }

    // Jumps to the last tab and scrolls back once, hinting that the tab bar scrolls.
    private void showInitialTabHint(int tabCount) {
        if (ConfigStore.getInstance(this).isTabGuideNeeded()) {
            this.toolRecycler.scrollToPosition(tabCount - 1);
            ThreadHelper.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task may run after the tab list was replaced. The guide flag is
                    // cleared only once the scroll back has actually started.
                    if (VideoEditActivity.this.toolRecycler != null) {
                        VideoEditActivity.this.toolRecycler.smoothScrollToPosition(0);
                        ConfigStore.getInstance(VideoEditActivity.this.getApplicationContext()).setTabGuideNeeded(false);
                    }
                }
            }, 1000L);
        }
    }

    private void pickBackground() {
        // Only portrait or square video may get a background picture. Before the first size report
        // both sizes are 0, so the check passes.
        if (this.videoWidth <= this.videoHeight) {
            AddBGPictureActivity.start(this, getVideoPath());
        } else {
            ToastUtils.show(StringIds.durec_not_support_horizontal_videos);
        }
    }

    /**
     * Opens the trim screen straight away unless the chosen range already holds a non-default
     * edit, in which case it asks first. It reads the project from ProjectHolder. For example,
     * with type 0, duration 60000 and a trim of 0..45000, the dialog appears; with no trim info it
     * goes straight on.
     */
    private void checkEditAndProceed(int type) {
        long duration = this.videoDuration;
        VideoEditPlayerInfo current = ProjectHolder.get();
        if (type == 1) {
            VideoEditPlayerInfo.RemoveMidInfo removeMid = current.removeMidInfo;
            if (removeMid != null && (removeMid.startTime != 0 || removeMid.endTime != duration)) {
                showConfirmDialog(type);
                return;
            }
        } else if (type == 0) {
            VideoEditPlayerInfo.TrimInfo trim = current.trimInfo;
            if (trim != null && (trim.startTime != 0 || trim.endTime != duration)) {
                showConfirmDialog(type);
                return;
            }
        }
        proceedToTrim(type);
    }

    private void showConfirmDialog(final int type) {
        DurecDialog dialog = new DurecDialog(this);
        View layout = LayoutInflater.from(getApplicationContext()).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        ((ImageView) layout.findViewById(ViewIds.emoji_icon)).setImageResource(DrawableIds.durec_share_guide_dialog_img);
        // The dialog shows no title.
        layout.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        TextView message = (TextView) layout.findViewById(ViewIds.emoji_message);
        // The message is chosen by the same type value the confirm button passes on to
        // proceedToTrim.
        if (type == 1) {
            message.setText(StringIds.durec_trim_confirm_warn);
        } else if (type == 0) {
            message.setText(StringIds.durec_remove_middle_confirm_warn);
        }
        dialog.setCustomView(layout);
        dialog.setPositiveButton(StringIds.durec_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming discards the existing range edit through proceedToTrim. Cancelling
                // leaves the project unchanged.
                dialog.dismiss();
                VideoEditActivity.this.proceedToTrim(type);
            }
        });
        dialog.setNegativeButton(StringIds.durec_common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Tapping outside acts like cancel: nothing is cleared.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void proceedToTrim(int type) {
        // Clearing first means the trim screen starts from the full, unedited range.
        clearEditSection(type);
        // the trim screen numbers the modes the other way round: 1 trim, 0 remove middle
        TrimVideoActivity.launch(this, getVideoPath(), type == 1 ? 0 : 1);
    }

    private View setupToolTabs() {
        this.toolRecycler = new RecyclerView(this);
        // Orientation 0 is horizontal, not reversed. The custom manager slows smooth scrolls such
        // as the tab guide's scroll back.
        this.toolRecycler.setLayoutManager(new SmoothLinearLayoutManager(this, 0, false));
        List<Map<String, Object>> tabItems = VideoEditTabFactory.getTabItems();
        this.toolRecycler.setAdapter(new VideoEditTabAdapter(tabItems, this));
        // The guide needs the tab count to jump to the last tab.
        showInitialTabHint(tabItems.size());
        return this.toolRecycler;
    }

    private void showSavingProgress() {
        // Built once, hidden until a save starts, and added on top of the root view. Cancel
        // releases the edit task.
        this.progressView = new VideoEditProgressView(this);
        this.progressView.setProgressText(StringIds.durec_share_saving);
        this.progressView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditActivity.this.editSession.release();
            }
        });
        this.progressView.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setZ exists only from Lollipop on. It lifts the overlay above the other children of
            // the root view.
            this.progressView.setZ(100.0f);
        }
        getRootView().addView(this.progressView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped if the base class already decided to finish.
        if (!isFinishing()) {
            // Starts from an empty shared project, so edits from an earlier session do not carry
            // over, then stores the video path in it.
            ProjectHolder.reset();
            this.project = ProjectHolder.get();
            this.project.name = getVideoPath();
            // A watermark is offered only when the flag is on and the video has none recorded yet.
            // The project is saved right after so tool screens see it.
            if (!VideoDao.hasWatermark(getVideoPath()) && DebugFlags.watermarkEnabled) {
                this.project.waterMarkInfo = new VideoEditPlayerInfo.WaterMarkInfo();
                this.project.waterMarkInfo.show = true;
            }
            ProjectHolder.save(this.project);
            this.centerOffset = DeviceUtils.getScreenWidth(this) / 2;
            setToolContent(setupToolTabs());
            setupPlayerListeners();
            // The overlay must exist before a save or the auto-play check reads it.
            showSavingProgress();
            if (DebugFlags.watermarkEnabled) {
                showWatermark();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the shared project, which other screens may have replaced or changed while this
        // one was paused. It also clears the tool selection.
        this.project = ProjectHolder.get();
        this.toolState.selectedTool = -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving while a save is running cancels that save.
        if (this.progressView != null && this.progressView.isVisibleNow()) {
            this.progressView.performCancel();
        }
        IntroOutroFileManager.getInstance().clear();
    }

    @Override
    public void onBackPressed() {
        // While saving, back cancels the save instead of leaving the screen.
        if (this.progressView == null || !this.progressView.isVisibleNow()) {
            super.onBackPressed();
        } else {
            this.progressView.performCancel();
        }
    }

    private void showWatermark() {
        VideoEditPlayerInfo.WaterMarkInfo wmInfo = this.project.waterMarkInfo;
        // The overlay is added only when onCreate set up a visible watermark.
        if (wmInfo != null && wmInfo.show) {
            final WaterMarkView view = new WaterMarkView(this);
            view.setOnWaterMarkCloseClickListener(new WaterMarkView.OnWaterMarkCloseClickListener() {
                @Override
                public void onCloseClick() {
                    // Closing removes the overlay and drops the watermark from the saved project,
                    // so the saved video has none.
                    VideoEditActivity.this.getPlayer().removeOverlayView(view);
                    VideoEditActivity.this.project.waterMarkInfo = null;
                    ProjectHolder.save(VideoEditActivity.this.project);
                }
            });
            view.setWatermarkVisible(true);
            getPlayer().addOverlayView(view);
        }
    }

    public static void start(Context context, String videoPath, String from) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("from", from);
        // NEW_TASK lets a non-activity context start this screen. CLEAR_TOP reuses an existing
        // instance in the task and closes the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 is the full-screen preview. Either it saved and this
        // screen closes too, or the player seeks to the position returned by the preview.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("save_completed", false)) {
                finish();
                return;
            }
            int position = data.getIntExtra("position", 0);
            if (getPlayer() != null) {
                getPlayer().seekSections(position);
            }
        }
    }

    private void scrollToView(View view) {
        if (view != null) {
            Rect trdViewBounds = new Rect();
            view.getGlobalVisibleRect(trdViewBounds);
            // The tab centre's x is measured from the right edge of its visible bounds, minus half
            // its width. Example: centre offset 540, tab right edge 900, width 200 gives a centre
            // at 800 and a distance of 260, so the bar scrolls 260 px to bring the tab to
            // mid-screen.
            int distance = (trdViewBounds.right - (view.getWidth() / 2)) - this.centerOffset;
            // A scroll is made only if the bar can still move that way, so end tabs simply stay
            // where they are.
            if (this.toolRecycler.canScrollHorizontally(distance)) {
                this.toolRecycler.smoothScrollBy(distance, 0);
            }
        }
    }

    @Override
    public void onItemClick(int section, int position, View tabView) {
        scrollToView(tabView);
        // Section codes 1000 to 1009 each open one tool and mark a tool screen as selected. 1000
        // and 1001 go through the range check, with types 1 and 0. Unknown codes only get the
        // scroll.
        switch (section) {
            case 1000:
                this.toolState.selectedTool = 1;
                checkEditAndProceed(1);
                return;
            case 1001:
                this.toolState.selectedTool = 1;
                checkEditAndProceed(0);
                return;
            case 1002:
                this.toolState.selectedTool = 1;
                AddBGMusicActivity.start(this, getVideoPath());
                return;
            case 1003:
                this.toolState.selectedTool = 1;
                AddCaptionActivity.start(this, getVideoPath());
                return;
            case 1004:
                this.toolState.selectedTool = 1;
                pickBackground();
                return;
            case 1005:
                this.toolState.selectedTool = 1;
                CropVideoActivity.start(this, getVideoPath());
                return;
            case 1006:
                this.toolState.selectedTool = 1;
                RotateVideoActivity.start(this, getVideoPath());
                return;
            case 1007:
                this.toolState.selectedTool = 1;
                SpeedVideoActivity.start(this, getVideoPath());
                return;
            case 1008:
                this.toolState.selectedTool = 1;
                AddIntroOrOutroActivity.start(this, getVideoPath());
                return;
            case 1009:
                this.toolState.selectedTool = 1;
                AddPictureActivity.start(this, getVideoPath());
                EditStateHelper.reportAddPicture();
                return;
            default:
                return;
        }
    }

    private class SmoothLinearLayoutManager extends LinearLayoutManager {
        public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel: at 420 dpi this is about 0.33, so a 1000 px scroll
                    // takes about 333 ms, slower than the library default.
                    return 140.0f / displayMetrics.densityDpi;
                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Direction comes from the enclosing layout manager, so the scroller knows
                    // which way to move toward an off-screen position.
                    return SmoothLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

    /**
     * Remembers which kind of screen this activity opened last: -1 none, 0 the full-screen
     * preview, 1 a tool screen. getResumeMode reads it.
     */
    private static class ToolSelection {
        public int selectedTool;

        private ToolSelection() {
            // Starts with no selection.
            this.selectedTool = -1;
        }
    }
}
