/*
 * A full-screen preview plays a list of images and videos passed in statically through launch, and
 * can merge them into one file. Touching the controller toggles a 300 ms alpha fade, and a handler
 * message hides the controls 3 s after they were last shown. Save keeps only the type-2 items and
 * checks that there are at least two. If their pixel sizes differ it asks for confirmation first,
 * then runs a VideoMerger. The merge listener drives the progress view, shows an error toast, or
 * on success opens the result screen and runs the static finish callback.
 */
package com.fenlerex.screen.recorder.videos.merge;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.media.util.ExceptionUtil;
import com.fenlerex.screen.recorder.player.exo.DuExoGLVideoView;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.videos.edit.DuVideoEditResultActivity;
import com.fenlerex.screen.recorder.videos.edit.ui.VideoEditProgressView;
import com.fenlerex.screen.recorder.videos.merge.ui.ImageViewPlayer;
import com.fenlerex.screen.recorder.videos.merge.ui.MergeVideoImagePreviewController;

import app.core.DrawableIds;
import app.core.ExitConfirmHelper;
import app.core.MergeRender;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ToastUtils;
import app.core.TimelineItem;
import app.core.ViewIds;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MergeVideoAndImagePreviewActivity extends BaseActivity {
    private MergeRender mergePlayer;
    private DuExoGLVideoView playerView;
    private ImageViewPlayer imagePlayer;
    private ImageView coverView;

    private MergeVideoImagePreviewController controller;

    /**
     * Static, so the list set by launch is still there when onCreate runs in the new activity.
     * onCreate finishes at once if it is null.
     */
    private static ArrayList<MergeInfo> sourceList;
    private List<MergeInfo> selectedItems;
    private static Runnable finishCallback;
    protected ObjectAnimator fadeAnimator;
    private VideoMerger merger;
    private VideoEditProgressView progressView;

    protected boolean controlsVisible;
    /**
     * Message 1 is the delayed hide request posted by showControlsAndScheduleHide. Returning false
     * lets the message continue to normal dispatch.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                hideControls();
            }
            return false;
        }
    });

    /**
     * Both fields must be set before startActivity, because onCreate and the merge callbacks read
     * them from the static fields rather than from the intent.
     */
    public static void launch(Context context, ArrayList<MergeInfo> sourceList, Runnable finishCallback) {
        MergeVideoAndImagePreviewActivity.sourceList = sourceList;
        MergeVideoAndImagePreviewActivity.finishCallback = finishCallback;
        Intent intent = new Intent(context, MergeVideoAndImagePreviewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceIds.durec_merge_video_and_image_preview_activity);

        if (sourceList == null) {
            finish();
            return;
        }

        initViews();

        loadPreviewItems();
    }

    @Override
    public String getPageName() {
        return "MergeVideoAndImagePreviewActivity";
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        playerView = findViewById(ViewIds.merge_preview_player);
        imagePlayer = findViewById(ViewIds.merge_preview_image);
        coverView = findViewById(ViewIds.merge_preview_image_cover);
        controller = findViewById(ViewIds.merge_preview_controller);
        // Reacts only to ACTION_DOWN and returns false, so the controller's own click handling
        // still gets the gesture.
        controller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (controlsVisible) {
                        hideControls();
                    } else {
                        showControlsAndScheduleHide();
                    }
                }
                return false;
            }
        });
        controller.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        controller.setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MergeVideoAndImagePreviewActivity.this.startMerge();
            }
        });
        progressView = findViewById(ViewIds.merge_preview_progress_view);
        // Cancel reaches the merger's VideoStitcher. The progress view is hidden only when a
        // cancel callback arrives.
        progressView.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (merger != null) {
                    merger.cancel();
                }
            }
        });
    }

    /**
     * Pauses playback first, so the preview does not keep playing under the progress view or the
     * dialog.
     */
    private void startMerge() {
        mergePlayer.pause();
        showControlsAndScheduleHide();
        // The list is reused and cleared, so a second save click starts from the current items.
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        } else {
            selectedItems.clear();
        }
        for (MergeInfo info : sourceList) {
            if (info.getType() == 2) {
                selectedItems.add(info);
            }
        }
        StatsReporter.reportSaveClick("preview");
        // hasMultipleItems runs before isSizeMismatched, so the list is never empty there and the
        // IllegalArgumentException cannot fire from this path.
        if (!hasMultipleItems()) {
            ToastUtils.show(StringIds.durec_common_video_fail);
            return;
        }

        if (isSizeMismatched(selectedItems)) {
            showSizeDifferentDialog();
        } else {
            stitchVideos();
        }
    }

    private boolean hasMultipleItems() {
        return selectedItems != null && selectedItems.size() > 1;
    }

    /**
     * Takes the first positive width and height as the reference and reports true on the first
     * item that differs. Sizes 1080x1920 then 720x1280 give true, and two items of 1080x1920 give
     * false. A non-positive size is replaced by the next item's value, so widths 0 then 720 do not
     * count as a mismatch.
     */
    private boolean isSizeMismatched(List<MergeInfo> list) {
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException("path list is empty!");
        }

        int width = -1;
        int height = -1;

        for (MergeInfo info : list) {
            int curWidth = info.getWidth();
            int curHeight = info.getHeight();
            if (width <= 0) {
                width = curWidth;
            }
            if (height <= 0) {
                height = curHeight;
            }
            if (width != curWidth || height != curHeight) {
                // Size different
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the timeline from every item except type 1. Items that are neither image nor video by
     * MIME type are dropped. The player is created once and reused on later calls.
     */
    private void loadPreviewItems() {
        if (mergePlayer == null) {
            mergePlayer = new MergeRender();
            mergePlayer.setImageView(imagePlayer);
            mergePlayer.setVideoView(playerView);
            mergePlayer.setViewSwitchListener(new MergeRender.ViewSwitchListener() {
                @Override
                public void onShowImage() {
                }

                @Override
                public void onShowVideo() {
                    coverView.setVisibility(View.VISIBLE);
                    coverView.bringToFront();
                }
            });
        }

        List<TimelineItem> items = new ArrayList<>();
        for (MergeInfo info : sourceList) {
            if (info.getType() == 1) {
                continue;
            }

            if (info.isImage()) {
                TimelineItem imageItem = new TimelineItem();
                imageItem.id = info.getUniqueId();
                imageItem.type = "image";
                imageItem.setDuration(info.getDuration());
                imageItem.path = info.getPath();
                items.add(imageItem);
            } else if (info.isVideo()) {
                TimelineItem videoItem = new TimelineItem();
                videoItem.id = info.getUniqueId();
                videoItem.type = "video";
                videoItem.setDuration(info.getDuration());
                videoItem.path = info.getPath();
                Pair<Long, Long> pair = info.getRange();
                // A video item must have a non-null range here, or reading pair.first throws.
                videoItem.setTrimRange(pair.first, pair.second);
                items.add(videoItem);
            }
        }

        // Only video playback errors produce a toast. Image errors pass silently.
        mergePlayer.setErrorListener(item -> {
            if (TextUtils.equals(item.type, "video")) {
                ToastUtils.show(android.R.string.VideoView_error_text_unknown);
            }
        });

        // A play state of 2 is paused before the items are swapped, and start is called again at
        // the end.
        if (mergePlayer.getPlayState() == 2) {
            mergePlayer.pause();
        }
        mergePlayer.setItems(items);
        if (!items.isEmpty()) {
            mergePlayer.selectItem(items.get(0));
        }
        controller.setPlayer(mergePlayer);
        mergePlayer.start();
        showControlsAndScheduleHide();
    }

    @Override
    protected void onDestroy() {
        // The handler's pending hide message is removed too, so no fade is started on a destroyed
        // activity.
        cancelFadeAnimation();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (mergePlayer != null) {
            mergePlayer.stop();
        }
        super.onDestroy();
    }

    /**
     * Listeners are removed before end(), so ending the animation jumps alpha to its target
     * without notifying anyone.
     */
    private void cancelFadeAnimation() {
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.end();
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    public void hideControls() {
        if (controlsVisible) {
            fadeOutControls();
        }
    }

    /**
     * Each call removes the pending hide and posts a new one. Calls 1 s apart therefore keep the
     * controls up until 3 s after the last call.
     */
    public void showControlsAndScheduleHide() {
        if (!controlsVisible) {
            fadeInControls();
        }
        uiHandler.removeMessages(1);
        Message msg = uiHandler.obtainMessage(1);
        uiHandler.sendMessageDelayed(msg, 3000);
    }

    /**
     * While any fade is running this returns without changing controlsVisible, so a tap during the
     * 300 ms fade is ignored.
     */
    protected void fadeInControls() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
           return;
        }

        controlsVisible = true;
        fadeAnimator = ObjectAnimator.ofFloat(controller, "alpha", 1f);
        fadeAnimator.setDuration(300);
        fadeAnimator.start();
    }

    protected void fadeOutControls() {
        if (fadeAnimator != null && fadeAnimator.isRunning())  {
            return;
        }

        controlsVisible = false;
        fadeAnimator = ObjectAnimator.ofFloat(controller, "alpha", 0f);
        fadeAnimator.setDuration(300);
        fadeAnimator.start();
    }

    private void showSizeDifferentDialog() {
        View view = LayoutInflater.from(this).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        view.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        ((ImageView) view.findViewById(ViewIds.emoji_icon))
                .setImageResource(DrawableIds.durec_video_merge_size_different_dialog_icon);
        ((TextView) view.findViewById(ViewIds.emoji_message))
                .setText(StringIds.durec_video_size_different_dialog_msg);
        // Clears the top padding, since the title view above the icon has been hidden.
        view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());

        DurecDialog.Builder builder = new DurecDialog.Builder(this);
        builder.setCustomView(view);
        builder.setShowCloseButton(true);
        builder.setCancelable(true);
        builder.setPositiveButton(StringIds.durec_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming proceeds with mismatched sizes. Closing or cancelling the dialog
                // starts no merge.
                stitchVideos();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void stitchVideos() {
        // Merging runs through ExitConfirmHelper under the "stitch" key. The activity stays open
        // while merging and finishes in onComplete.
        ExitConfirmHelper.execute(new Runnable() {
            @Override
            public void run() {
                // A merger still running from an earlier save is cancelled before a new one
                // replaces it.
                if (merger != null) {
                    merger.cancel();
                }
                // The merger keeps a reference to selectedItems. startMerge clears and refills
                // that same list, so the list should not change while a merge is running.
                merger = new VideoMerger(selectedItems);
                merger.setListener(mergeListener);
                merger.start();
            }
        }, "stitch");
    }

    private VideoMerger.MergeListener mergeListener = new VideoMerger.MergeListener() {
        @Override
        public void onStart() {
            progressView.show();
        }

        @Override
        public void onCancel() {
            progressView.hide();

            StatsReporter.reportMergeCancel("preview");
        }

        @Override
        public void onError(Exception e) {
            progressView.hide();
            showMergeError(e);
        }

        @Override
        public void onProgress(int progress) {
            progressView.setProgress(progress);
        }

        // Finishes this screen before opening the result screen, then runs the launcher's
        // callback.
        @Override
        public void onComplete(String path, boolean hasWatermark) {
            progressView.hide();

            finish();
            ToastUtils.showShort(getApplicationContext(), getString(StringIds.sender_default_path) + path);
            DuVideoEditResultActivity.launch(MergeVideoAndImagePreviewActivity.this, path, hasWatermark);
            if (finishCallback != null) {
                finishCallback.run();
            }

            // Counts the merged items by kind for the report. Items that are neither video nor
            // image add nothing.
            if (selectedItems != null) {
                int videoNum = 0;
                int imageNum = 0;
                // An int accumulator. The compound += narrows each long sum to int, and the total
                // is divided by 1000 when reported.
                int duration = 0;
                for (MergeInfo info : selectedItems) {
                    if (info.isVideo()) {
                        videoNum++;
                        duration += info.getDuration();
                    } else if (info.isImage()) {
                        imageNum++;
                        duration += info.getDuration();
                    }
                }
                StatsReporter.reportMergeSuccess(videoNum + imageNum, videoNum, imageNum, duration / 1000, "preview");
            }
        }
    };

    /**
     * Maps the exception type to a toast message. Any type not listed falls back to the generic
     * failure text.
     */
    private void showMergeError(Exception e) {
        if (e instanceof ExceptionUtil.UnsupportedFileException) {
            ToastUtils.showShort(getApplicationContext(), StringIds.durec_merge_video_fail_by_not_available);
        } else if (e instanceof ExceptionUtil.OutOfSpaceException) {
            ToastUtils.show(StringIds.durec_cut_video_no_space);
        } else if (e instanceof FileNotFoundException) {
            ToastUtils.showShort(getApplicationContext(), StringIds.durec_video_not_found);
        } else {
            ToastUtils.showShort(getApplicationContext(), StringIds.durec_common_video_fail);
        }
    }
}
