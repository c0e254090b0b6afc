/*
 * Lets the user arrange, trim and time a list of videos and images, preview them together, then
 * merge them into one output video. readIntentData turns the launch intent's clips into mediaList
 * plus a snapshot in originalList. setupTimeline then appends a type 1 placeholder at the end and
 * binds the list to the strip adapter, and refreshPreview converts every real entry into
 * TimelineItems for a shared MergeRender. The video trim and image duration tools write back into
 * the selected MergeInfo; while they are open, editState switches the preview to that single item.
 * Saving collects the type 2 entries and compares their frame sizes before running VideoMerger,
 * whose listener drives the progress view and opens the result screen.
 */
package com.fenlerex.screen.recorder.videos.merge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.media.util.ExceptionUtil;
import com.fenlerex.screen.recorder.picture.newpicker.MediaPickerBuilder;
import com.fenlerex.screen.recorder.player.exo.DuExoGLVideoView;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.videos.edit.DuVideoEditResultActivity;
import com.fenlerex.screen.recorder.videos.edit.ui.VideoEditProgressView;
import com.fenlerex.screen.recorder.videos.merge.tools.ItemDraggableCallback;
import com.fenlerex.screen.recorder.videos.merge.ui.ImageToolsView;
import com.fenlerex.screen.recorder.videos.merge.ui.ImageViewPlayer;
import com.fenlerex.screen.recorder.videos.merge.ui.MergeVideoImageController;
import com.fenlerex.screen.recorder.videos.merge.ui.VideoToolsView;

import app.core.DrawableIds;
import app.core.ExitConfirmHelper;
import app.core.MediaClip;
import app.core.MergeRender;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.TimelineItem;
import app.core.ToastUtils;
import app.core.ViewIds;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MergeVideoAndImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * EDIT is set while a tool panel is open; refreshPreview then feeds videos at their full
     * original length so the tool can seek anywhere, while NORMAL plays each video's trimmed
     * range.
     */
    private enum State {
        NORMAL,
        EDIT
    }

    private DuExoGLVideoView videoView;
    private ImageViewPlayer imagePlayer;
    private MergeVideoImageController controller;

    private RecyclerView recyclerView;
    private MergeDataAdapter mergeAdapter;

    private View functionView;
    private ImageView functionIcon;
    private TextView functionText;
    private TextView saveButton;
    private VideoEditProgressView progressView;

    private VideoToolsView videoToolsView;
    private ImageToolsView imageToolsView;

    /**
     * Created on the first refreshPreview call and reused afterwards, so pause, resume and seek
     * check it for null.
     */
    private MergeRender playerController;
    /**
     * Set by pausePreview each time it pauses the render, even if nothing was playing;
     * resumePreview resumes on that flag and then clears it.
     */
    private boolean playingBeforePause;
    /**
     * Starts as the first clip from readIntentData; refreshPreview reads its unique id, so it has
     * to be set before any refresh runs.
     */
    private MergeInfo selectedItem;

    /**
     * The working timeline; after setupAdapter its last entry is the type 1 placeholder and new
     * clips go in just before it. The same list object is passed to MergeDataAdapter and the
     * full-screen preview.
     */
    private ArrayList<MergeInfo> mediaList;
    /**
     * Id, duration and range of each clip at launch, without a placeholder; edits install a new
     * Pair instead of changing the old one, so these values stay as they were at launch.
     */
    private ArrayList<MergeInfo> originalList;
    /**
     * Counter for clip ids: createClip takes its value and then increments it, so clips added
     * later never reuse an id.
     */
    private long nextClipId;
    /**
     * Rebuilt by each saveProject from the type 2 entries in timeline order; onComplete reads it
     * again for the success statistics.
     */
    private List<MergeInfo> videoClips;

    /**
     * The most recently started merge; cancelMerge and startMerge cancel it.
     */
    private VideoMerger mergeTask;
    private State editState = State.NORMAL;

    /**
     * Every terminal callback (cancel, complete, error) hides the progress view and re-enables the
     * save button that startMerge disabled.
     */
    private VideoMerger.MergeListener mergeListener = new VideoMerger.MergeListener() {
        @Override
        public void onStart() {
            progressView.show();
        }

        @Override
        public void onCancel() {
            progressView.hide();
            StatsReporter.reportMergeCancel("main");
            saveButton.setEnabled(true);
        }

        @Override
        public void onComplete(String path, boolean isCut) {
            progressView.hide();
            // The editor closes before the result screen opens, so going back from the result does
            // not return here.
            finish();
            ToastUtils.showShort(getApplicationContext(),
                    getString(StringIds.sender_default_path) + path);
            DuVideoEditResultActivity.launch(MergeVideoAndImageActivity.this, path, isCut);

            // Images and videos add their current (edited) duration to the total. For example, a
            // 5000 ms video and two 2000 ms images give 3 items, 1 video, 2 images and 9000 ms.
            if (videoClips != null) {
                int imageCount = 0;
                int videoCount = 0;
                int totalLengthInMsec = 0;
                for (MergeInfo videoClip : videoClips) {
                    if (videoClip.isVideo()) {
                        videoCount++;
                        totalLengthInMsec += videoClip.getDuration();
                    } else if (videoClip.isImage()) {
                        imageCount++;
                        totalLengthInMsec += videoClip.getDuration();
                    }
                }
                // The total goes out in whole seconds by integer division, so 9500 ms reports as
                // 9.
                StatsReporter.reportMergeSuccess(imageCount + videoCount, videoCount, imageCount, totalLengthInMsec / 1000, "main");
            }
            saveButton.setEnabled(true);
        }

        @Override
        public void onError(Exception e) {
            progressView.hide();
            showMergeError(e);
            saveButton.setEnabled(true);
        }

        @Override
        public void onProgress(int progress) {
            progressView.setProgress(progress);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.durec_merge_video_and_image_activity);

        if (!readIntentData()) {
            finish();
            return;
        }

        initViews();
        setupTimeline();
        StatsReporter.reportPageShow();
    }

    @Override
    protected void onDestroy() {
        // The render only exists after the first refreshPreview, hence the null check.
        super.onDestroy();
        if (playerController != null) {
            playerController.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePreview();
    }

    @Override
    public String getPageName() {
        return "MergeVideoAndImageActivity";
    }

    @Override
    public void onBackPressed() {
        if (imageToolsView.getVisibility() == View.VISIBLE) {
            imageToolsView.dismiss();
        } else if (videoToolsView.getVisibility() == View.VISIBLE) {
            videoToolsView.dismiss();
        } else if (progressView.getVisibility() == View.VISIBLE) {
            cancelMerge();
        } else {
            if (hasUnsavedChanges()) {
                showSaveDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.durec_back) {
            onBackPressed();
        } else if (v.getId() == ViewIds.durec_save) {
            saveProject();
        } else if (v.getId() == ViewIds.merge_function_view) {
            enterEditMode();
        }
    }

    /**
     * The "extra_paths" key must match the one readIntentData reads.
     */
    public static void start(Context context, ArrayList<MediaClip> list) {
        Intent intent = new Intent(context, MergeVideoAndImageActivity.class);
        intent.putParcelableArrayListExtra("extra_paths", list);
        context.startActivity(intent);
    }

    /**
     * Images get a fixed 2000 ms; videos keep their own length. Both start with a full range, so a
     * 7500 ms video gets oriDuration 7500, duration 7500 and range (0, 7500). Type 2 marks a real
     * clip as opposed to the placeholder.
     */
    private MergeInfo createClip(MediaClip clip) {
        MergeInfo info = new MergeInfo();
        info.setUniqueId(nextClipId);
        info.setPath(clip.getPath());
        info.setSize(clip.getSize());
        info.setMimeType(clip.getMimeType());
        info.setWidth(clip.getWidth());
        info.setHeight(clip.getHeight());
        if (clip.isImage()) {
            info.setOriDuration(2000L);
            info.setDuration(2000L);
        } else {
            info.setOriDuration(clip.getDuration());
            info.setDuration(clip.getDuration());
        }
        info.setRange(new Pair<>(0L, info.getDuration()));
        info.setType(2);
        ++nextClipId;
        return info;
    }

    private void initTopBar() {
        TextView titleView = (TextView) findViewById(ViewIds.durec_title);
        titleView.setText(StringIds.durec_merge_videos_and_images);
        findViewById(ViewIds.durec_back).setOnClickListener(this);
        saveButton = (TextView) findViewById(ViewIds.durec_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(StringIds.durec_common_save);
        saveButton.setOnClickListener(this);
    }

    private void initViews() {
        initTopBar();

        videoView = (DuExoGLVideoView) findViewById(ViewIds.merge_player);
        imagePlayer = (ImageViewPlayer) findViewById(ViewIds.merge_image);
        controller = (MergeVideoImageController) findViewById(ViewIds.merge_controller);
        // Full screen passes the working list and this activity's finish as a callback to the
        // preview screen.
        controller.setOnFullScreenClickListener(v -> {
            MergeVideoAndImagePreviewActivity.launch(this, mediaList, this::finish);
            StatsReporter.reportFullScreenClick();
        });

        recyclerView = (RecyclerView) findViewById(ViewIds.merge_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        functionView = findViewById(ViewIds.merge_function_view);
        functionView.setOnClickListener(this);
        functionIcon = (ImageView) findViewById(ViewIds.merge_function_icon);
        functionText = (TextView) findViewById(ViewIds.merge_function_text);
        updateFunctionButton();

        progressView = (VideoEditProgressView) findViewById(ViewIds.merge_editor_progress_view);
        progressView.setOnCancelClickListener(v -> cancelMerge());

        initToolViews();
    }

    /**
     * Reports true if a clip was added, removed or had its duration or range changed. For example,
     * with 3 launch clips, mediaList holds 4 entries, so deleting one gives 3 != 4. Adding one
     * clip and deleting another keeps the sizes equal, but the deleted id is no longer found.
     * Order is not compared, so a reorder alone returns false.
     */
    private boolean hasUnsavedChanges() {
        // the working list carries one extra placeholder item at the end
        if (originalList.size() + 1 != mediaList.size()) {
            return true;
        }
        boolean changed = false;
        for (MergeInfo ori : originalList) {
            boolean found = false;
            for (MergeInfo mul : mediaList) {
                // Only type 2 entries are matched, so the placeholder is never compared to a
                // launch clip.
                if (mul.getType() == 2 && mul.getUniqueId() == ori.getUniqueId()) {
                    found = true;
                    if (mul.getDuration() != ori.getDuration()
                            || !mul.getRange().first.equals(ori.getRange().first)
                            || !mul.getRange().second.equals(ori.getRange().second)) {
                        changed = true;

                    }
                    break;
                }
            }
            if (changed || !found) {
                changed = true;
                break;
            }
        }
        return changed;
    }

    private void initToolViews() {
        videoToolsView = (VideoToolsView) findViewById(ViewIds.merge_video_tools_view);
        // Trim tool callbacks: seek follows the handle, confirm stores the trim, dismiss restores
        // the full timeline.
        videoToolsView.setOnVideoToolListener(new VideoToolsView.VideoToolListener() {
            @Override
            public void onSeek(int position) {
                seekPreview(position);
            }

            @Override
            public void onConfirm(int startMs, int endMs) {
                for (MergeInfo info : mediaList) {
                    if (info.getUniqueId() != selectedItem.getUniqueId()) {
                        continue;
                    }
                    int duration = endMs - startMs;
                    info.setDuration(duration);
                    info.setRange(new Pair<>((long) startMs, (long) endMs));
                    break;
                }
                StatsReporter.reportTrimDone(endMs - startMs);
            }

            @Override
            public void onDismiss() {
                editState = State.NORMAL;
                refreshPreview(mediaList);
                mergeAdapter.notifyDataSetChanged();
                saveButton.setEnabled(true);
            }
        });

        imageToolsView = (ImageToolsView) findViewById(ViewIds.merge_image_tools_view);
        imageToolsView.setOnImageToolListener(new ImageToolsView.ImageToolListener() {
            @Override
            public void onConfirm(long duration, boolean applyAll) {
                selectedItem.setDuration(duration);
                selectedItem.setRange(new Pair<>(0L, duration));
                if (applyAll) {
                    for (MergeInfo mediaInfo : mediaList) {
                        if (mediaInfo.isImage()) {
                            mediaInfo.setDuration(duration);
                            mediaInfo.setRange(new Pair<Long, Long>(0L, duration));
                        }
                    }
                }
                StatsReporter.reportDurationSet(duration, applyAll);
            }

            @Override
            public void onDismiss() {
                editState = State.NORMAL;
                refreshPreview(mediaList);
                mergeAdapter.notifyDataSetChanged();
                saveButton.setEnabled(true);
            }
        });
    }

    private void setupTimeline() {
        // The placeholder has to exist before the adapter binds; refreshPreview skips it because
        // of its type 1.
        setupAdapter();
        refreshPreview(mediaList);
    }

    /**
     * When select is true, findItemIndex picks a neighbour to select before the removal, but only
     * if that index is a real clip and not the trailing placeholder. Once only the placeholder is
     * left (size 1), the empty dialog offers to pick media again.
     */
    private void removeItem(boolean select, MergeInfo info) {
        int position = -1;
        if (select) {
            position = findItemIndex(info);
        }
        if (position >= 0 && position < mediaList.size() - 1) {
            selectItem(mediaList.get(position));
        }

        mediaList.remove(info);
        mergeAdapter.notifyDataSetChanged();
        refreshPreview(mediaList);

        if (mediaList.size() <= 1) {
            showEmptyDialog();
        }
    }

    private void refreshDelayed(MergeInfo targetInfo) {
        // The refresh reads mediaList when it runs 200 ms later, so changes the adapter makes
        // within that delay are included.
        ThreadHelper.postDelayed(() -> {
            refreshPreview(mediaList);
        }, 200L);
    }

    private void addMediaItems(ArrayList<MediaClip> paths) {
        // Inserting at size - 1 keeps the placeholder last: [A, P] plus X and Y becomes [A, X, P]
        // and then [A, X, Y, P]. This relies on the placeholder already being present.
        for (MediaClip path : paths) {
            MergeInfo info = createClip(path);
            mediaList.add(mediaList.size() - 1, info);
        }
        mergeAdapter.notifyDataSetChanged();
        refreshPreview(mediaList);
    }

    private void selectItem(MergeInfo info) {
        // The function button, the adapter highlight and the strip all follow the new selection.
        selectedItem = info;
        updateFunctionButton();
        mergeAdapter.setSelectedItem(selectedItem);
        mergeAdapter.notifyDataSetChanged();
    }

    /**
     * Without a selection nothing happens. EDIT is set before refreshPreview so a video is loaded
     * untrimmed. The preview holds only the selected item and seeks to the start of its current
     * range. Save stays disabled until the tool's onDismiss.
     */
    private void enterEditMode() {
        if (selectedItem == null) {
            return;
        }
        editState = State.EDIT;
        if (selectedItem.isVideo()) {
            showVideoTools();
            StatsReporter.reportTrimClick();
        } else if (selectedItem.isImage()) {
            showImageTools();
            StatsReporter.reportDurationClick();
        }
        ArrayList<MergeInfo> current = new ArrayList<>(1);
        current.add(selectedItem);
        refreshPreview(current);
        seekPreview((int) (long) selectedItem.getRange().first);

        saveButton.setEnabled(false);
    }

    private void pausePreview() {
        if (!playingBeforePause && playerController != null) {
            playingBeforePause = true;
            playerController.pause();
        }
    }

    private void resumePreview() {
        if (playingBeforePause && playerController != null) {
            playerController.resume();
        }
        playingBeforePause = false;
    }

    /**
     * Seeks the render and moves the controller's progress bar to the same position, so they stay
     * in step.
     */
    private void seekPreview(int pos) {
        if (playerController != null && controller != null) {
            playerController.seekTo(pos);
            controller.setProgress(pos);
        }
    }

    private void cancelMerge() {
        if (mergeTask != null) {
            mergeTask.cancel();
        }
    }

    private void saveProject() {
        // Playback is paused when the render reports state 2, so the preview does not keep running
        // under the merge.
        if (playerController.getPlayState() == 2) {
            playerController.pause();
        }
        if (videoClips != null) {
            videoClips.clear();
        } else {
            videoClips = new ArrayList<>();
        }
        // Only type 2 entries are collected, in timeline order, so the merge follows the strip's
        // order and leaves out the placeholder.
        for (MergeInfo info : mediaList) {
            if (info.getType() == 2) {
                videoClips.add(info);
            }
        }
        StatsReporter.reportSaveClick("main");
        // This check comes before needsReencode, which throws on an empty list.
        if (!hasVideoClips()) {
            ToastUtils.show(StringIds.durec_common_video_fail);
            return;
        }

        // Mixed frame sizes go through a confirmation dialog; matching sizes merge at once.
        if (needsReencode(videoClips)) {
            showSizeDifferentDialog();
        } else {
            startMerge();
        }
    }

    private boolean hasVideoClips() {
        return videoClips != null && videoClips.size() > 0;
    }

    /**
     * The first positive width and height become the reference, and any later entry that differs
     * returns true. For example, 1920x1080 then 1280x720 gives true. Zero-sized entries before the
     * first positive size are absorbed, because a non-positive reference is replaced by the next
     * entry's value. Images are compared as well, since videoClips holds both kinds.
     */
    private boolean needsReencode(List<MergeInfo> videoClips) {
        if (videoClips == null || videoClips.isEmpty()) {
            throw new IllegalArgumentException("path list is empty!");
        }
        int pWidth = -1;
        int pHeight = -1;
        for (MergeInfo info : videoClips) {
            int width = info.getWidth();
            int height = info.getHeight();
            if (pWidth <= 0) {
                pWidth = width;
            }
            if (pHeight <= 0) {
                pHeight = height;
            }
            if (pWidth != width || pHeight != height) {
                return true;
            }
        }
        return false;
    }

    private void startMerge() {
        // The merge starts through ExitConfirmHelper under the "stitch" key, as the preview's does.
        // Any merge already running is cancelled before the new one replaces it.
        ExitConfirmHelper.execute(() -> {
            if (mergeTask != null) {
                mergeTask.cancel();
            }
            mergeTask = new VideoMerger(videoClips);
            mergeTask.setListener(mergeListener);
            mergeTask.start();
            // Stays disabled until the listener's cancel, complete or error callback enables it
            // again.
            saveButton.setEnabled(false);
        }, "stitch");
    }

    private void showSaveDialog() {
        final DurecDialog dialog = new DurecDialog(this);
        dialog.setTitlePanelVisible(false);
        dialog.setCloseButtonVisible(false);
        View contentView = LayoutInflater.from(this).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        ((ImageView) contentView.findViewById(ViewIds.emoji_icon)).setImageResource(DrawableIds.durec_share_guide_dialog_img);
        contentView.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        ((TextView) contentView.findViewById(ViewIds.emoji_message)).setText(StringIds.durec_cut_save_query);
        dialog.setCustomView(contentView);
        // Save runs the normal save path, including its empty and size checks; giving up closes
        // the screen and drops all edits.
        dialog.setPositiveButton(StringIds.durec_common_save, (dialogInterface, which) -> {
            dialogInterface.dismiss();
            saveProject();
            StatsReporter.reportSaveDialogSave();
        });
        dialog.setNegativeButton(StringIds.durec_cut_save_query_giveup, (dialogInterface, which) -> {
            dialogInterface.dismiss();
            MergeVideoAndImageActivity.this.finish();
            StatsReporter.reportSaveDialogGiveUp();
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        StatsReporter.reportSaveDialogShow();
    }

    private void showEmptyDialog() {
        View contentView = LayoutInflater.from(this).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        ((ImageView) contentView.findViewById(ViewIds.emoji_icon)).setImageResource(DrawableIds.durec_delete_dialog_icon);
        contentView.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        ((TextView) contentView.findViewById(ViewIds.emoji_message)).setText(StringIds.durec_deleted_all_prompt);
        DurecDialog.Builder builder = new DurecDialog.Builder(this);
        builder.setTitle(null);
        builder.setCustomView(contentView);
        // Restart opens a multi-select picker. Its filter asks the adapter whether the picked set
        // exceeds its limit, and the result is inserted before the placeholder.
        builder.setPositiveButton(StringIds.durec_restart, (dialog, which) -> {
            dialog.dismiss();
            MediaPickerBuilder pickerBuilder = new MediaPickerBuilder(this);
            pickerBuilder.setFunction(2);
            pickerBuilder.setDataType(2);
            pickerBuilder.setMultiSelect(true);
            pickerBuilder.setMultiSelectFilter(((paths, to, force) -> mergeAdapter.isSizeExceeded(paths, to, force)));
            pickerBuilder.setResultListener(mediaClips -> {
                if (mediaClips != null) {
                    addMediaItems(mediaClips);
                    // The list held only the placeholder, so index 0 is now the first picked clip.
                    selectItem(mediaList.get(0));
                    int videoCount = 0;
                    int imageCount = 0;
                    for (MediaClip p : mediaClips) {
                        if (p.isVideo()) {
                            videoCount++;
                        } else if (p.isImage()) {
                            imageCount++;
                        }
                    }
                    StatsReporter.reportMediaAdded(mediaClips.size(), videoCount, imageCount, "add");
                }
            });
            pickerBuilder.start();
        });
        builder.setNegativeButton(StringIds.durec_no_thanks, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        // Back while this dialog is shown closes the whole screen, like the negative button, so it
        // cannot stay on an empty timeline.
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                finish();
                return true;
            }
            return false;
        });
        builder.show();
    }

    private void showSizeDifferentDialog() {
        View view = LayoutInflater.from(this).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        view.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        ImageView iconView = (ImageView) view.findViewById(ViewIds.emoji_icon);
        iconView.setImageResource(DrawableIds.durec_video_merge_size_different_dialog_icon);
        TextView textView = (TextView) view.findViewById(ViewIds.emoji_message);

        textView.setText(StringIds.durec_video_size_different_dialog_msg);
        // Removes the top padding of the inflated layout because its title is hidden.
        view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
        DurecDialog.Builder builder = new DurecDialog.Builder(this);
        builder.setCustomView(view);
        builder.setCancelable(true);
        // Only confirming starts the merge; cancelling the dialog leaves nothing running.
        builder.setPositiveButton(StringIds.durec_common_confirm, (dialog, which) -> {
            startMerge();
            dialog.dismiss();
        });
        builder.show();
    }

    private boolean readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        ArrayList<MediaClip> paths = intent.getParcelableArrayListExtra("extra_paths");
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        // Both lists get one entry per launch clip; the placeholder is added later by
        // setupAdapter, which is why hasUnsavedChanges expects mediaList to be one longer.
        mediaList = new ArrayList<>(paths.size());
        originalList = new ArrayList<>(paths.size());
        for (MediaClip path : paths) {
            MergeInfo clip = createClip(path);
            mediaList.add(clip);

            // The snapshot copies the id, duration and range that createClip set, so later edits
            // to the working clip do not reach it.
            MergeInfo ori = new MergeInfo();
            ori.setUniqueId(clip.getUniqueId());
            ori.setDuration(clip.getDuration());
            ori.setRange(clip.getRange());
            ori.setType(2);
            originalList.add(ori);
        }
        selectedItem = mediaList.get(0);
        return true;

    }

    private void updateFunctionButton() {
        if (selectedItem == null) {
            return;
        }
        // The button turns into trim for a video or duration for an image; entries that are
        // neither leave it unchanged.
        if (selectedItem.isVideo()) {
            functionIcon.setImageResource(DrawableIds.durec_edit_video_trim_selector);
            functionText.setText(StringIds.durec_common_trim);
        } else if (selectedItem.isImage()) {
            functionIcon.setImageResource(DrawableIds.durec_edit_media_duration_selector);
            functionText.setText(StringIds.durec_common_duration);
        }
    }

    private void setupAdapter() {
        // The placeholder is appended on each call, but the adapter, its listener and the drag
        // helper are created only once.
        addPlaceholderItem();

        if (mergeAdapter == null) {
            mergeAdapter = new MergeDataAdapter(this, mediaList);
            mergeAdapter.setSelectedItem(selectedItem);
            mergeAdapter.setListener(new MergeDataAdapter.OnItemActionListener() {
                @Override
                public void onItemPreview(MergeInfo info) {
                    selectItem(info);
                    if (playerController.getPlayState() == 2) {
                        playerController.pause();
                    }
                    playerController.selectItemById(info.getUniqueId());
                    playerController.pause();
                }

                @Override
                public void onItemDelete(boolean select, MergeInfo info) {
                    removeItem(select, info);
                }

                @Override
                public void onActionStart() {
                    // The refresh is delayed (see refreshDelayed) rather than run at once.
                    refreshDelayed(null);
                }

                @Override
                public void onMediaAdded(ArrayList<MediaClip> paths) {
                    if (paths != null) {
                        addMediaItems(paths);
                        int videoCount = 0;
                        int imageCount = 0;
                        for (MediaClip p : paths) {
                            if (p.isVideo()) {
                                videoCount++;
                            } else if (p.isImage()) {
                                imageCount++;
                            }
                        }
                        StatsReporter.reportMediaAdded(paths.size(), videoCount, imageCount, "add");
                    }
                }

                @Override
                public void onItemSelected(MergeInfo info) {
                    if (playerController.getPlayState() == 2) {
                        playerController.pause();
                    }
                }
            });
            recyclerView.setAdapter(mergeAdapter);

            // Drag-to-reorder is attached through ItemDraggableCallback on the same adapter.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemDraggableCallback(mergeAdapter));
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        mergeAdapter.notifyDataSetChanged();
    }

    private void refreshPreview(ArrayList<MergeInfo> items) {
        // The render is built once. Its select listener maps a render item id back to the
        // MergeInfo with the same unique id, so playback crossing clips moves the strip's
        // selection.
        if (playerController == null) {
            playerController = new MergeRender();
            playerController.setImageView(imagePlayer);
            playerController.setVideoView(videoView);
            playerController.setSelectListener(info -> {
                for (MergeInfo mediaInfo : mediaList) {
                    if (mediaInfo.getUniqueId() == info.id) {
                        selectItem(mediaInfo);
                        break;
                    }
                }
            });
        }
        List<TimelineItem> itemList = new ArrayList<>();
        // This local shadows the field; the field's id decides which TimelineItem gets focus.
        TimelineItem selectedItem = null;
        for (MergeInfo info : items) {
            // Type 1 is the placeholder, and entries that are neither image nor video are also
            // skipped.
            if (info.getType() == 1) {
                continue;
            }
            TimelineItem item = null;
            if (info.isImage()) {
                item = new TimelineItem();
                item.id = info.getUniqueId();
                item.type = "image";
                item.setDuration(info.getDuration());
                item.path = info.getPath();
                itemList.add(item);
                if (item.id == this.selectedItem.getUniqueId()) {
                    selectedItem = item;
                }
            } else if (info.isVideo()) {
                item = new TimelineItem();
                item.id = info.getUniqueId();
                item.type = "video";
                item.path = info.getPath();
                // A video trimmed to (2000, 6000) out of 10000 ms gets duration 4000 and trim
                // 2000..6000 in NORMAL, but duration 10000 and trim 0..10000 in EDIT.
                if (editState == State.NORMAL) {
                    item.setDuration(info.getDuration());
                    Pair<Long, Long> edit = info.getRange();
                    item.setTrimRange(edit.first, edit.second);
                } else {
                    item.setDuration(info.getOriDuration());
                    item.setTrimRange(0L, info.getOriDuration());
                }
                itemList.add(item);
                if (item.id == this.selectedItem.getUniqueId()) {
                    selectedItem = item;
                }
            }
        }
        // Only video items raise a toast on playback error; image errors are silent.
        playerController.setErrorListener(item -> {
            if (TextUtils.equals(item.type, "video")) {
                ToastUtils.show(android.R.string.VideoView_error_text_unknown);
            }
        });
        if (playerController.getPlayState() == 2) {
            playerController.pause();
        }
        playerController.setItems(itemList);
        // If the selected clip is not in this list, the first item gets focus; an empty list
        // leaves the render without a selection.
        if (selectedItem == null && !itemList.isEmpty()) {
            selectedItem = itemList.get(0);
        }
        if (selectedItem != null) {
            playerController.selectItem(selectedItem);
        }
        // The controller is rebound to the same render after each rebuild, and the preview always
        // ends paused.
        controller.setPlayer(playerController);
        playerController.pause();
    }

    /**
     * The trailing type 1 entry is never given an id, duration or range, and refreshPreview and
     * saveProject filter it out by type.
     */
    private void addPlaceholderItem() {
        MergeInfo mergeInfo = new MergeInfo();
        mergeInfo.setType(1);
        mediaList.add(mergeInfo);
    }

    /**
     * Finds the clip's index, then maps it to a neighbour. With [A, B, C, P], removing A (0) gives
     * 1 (B), removing C (size - 2) gives size - 3 = 1 (B), and removing B (1) gives 2 (C). With
     * [A, P], removing A gives 1, which removeItem rejects as the placeholder.
     */
    private int findItemIndex(MergeInfo info) {
        int index = 0;
        while (index <= mediaList.size()) {
            if (info.getUniqueId() != mediaList.get(index).getUniqueId()) {
                index++;
            } else {
                break;
            }
        }
        if (index > mediaList.size()) {
            index = -1;
        }

        if (index == 0) {
            index = 1;
        } else if (index == mediaList.size() - 2) {
            index = mediaList.size() - 3;
        } else {
            index++;
        }
        return index;
    }

    /**
     * The two tool panels are shown exclusively, and the chosen one is bound to the selected clip.
     */
    private void showVideoTools() {
        videoToolsView.setVisibility(View.VISIBLE);
        imageToolsView.setVisibility(View.GONE);
        videoToolsView.setVideoInfo(selectedItem);
    }

    private void showImageTools() {
        videoToolsView.setVisibility(View.GONE);
        imageToolsView.setVisibility(View.VISIBLE);
        imageToolsView.bindMediaInfo(selectedItem);
    }

    /**
     * Known merge failures get their own message: unsupported file, out of space, or missing
     * source. Anything else gets the generic failure text.
     */
    private void showMergeError(Exception e) {
        if (e instanceof ExceptionUtil.UnsupportedFileException) {
            ToastUtils.showShort(getApplicationContext(),
                    StringIds.durec_merge_video_fail_by_not_available);
        } else if (e instanceof ExceptionUtil.OutOfSpaceException) {
            ToastUtils.show(StringIds.durec_cut_video_no_space);
        } else if (e instanceof FileNotFoundException) {
            ToastUtils.showShort(getApplicationContext(), StringIds.durec_video_not_found);
        } else {
            ToastUtils.showShort(getApplicationContext(), StringIds.durec_common_video_fail);
        }
    }
}
