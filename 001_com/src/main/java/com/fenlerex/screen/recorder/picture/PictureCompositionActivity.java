/*
 * Lets the user stitch several images into one tall picture by trimming the band of each image
 * that is kept at every seam between neighbours. onCreate decodes the images on a worker thread
 * into StitchItem records, then the main thread builds a LongImageRecyclerView whose adapter shows
 * one image row per item and a control row for each seam. Each StitchItem holds a committed band
 * (saved) and an in-progress band (current), both in displayed pixels. Those bands drive the seek
 * bars and the negative image margins. Seam edits go through the middle-row click listener, and
 * the BitmapMatcher proposes a seam on the first edit of each seam. Saving converts the bands back
 * to source pixels and hands them to the BitmapMingler on a background thread.
 */
package com.fenlerex.screen.recorder.picture;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.picture.picker.MediaPreview;
import com.fenlerex.screen.recorder.picture.ui.GuideBubbleWindow;
import com.fenlerex.screen.recorder.picture.ui.LongImageRecyclerView;
import com.fenlerex.screen.recorder.picture.ui.RangeSeekBar;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.BitmapUtils;
import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.MediaNotifier;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.BitmapMatcher;
import app.core.BitmapMingler;
import app.core.ConfigStore;
import app.core.DebugFlags;
import app.core.DrawableIds;
import app.core.MediaIndexer;
import app.core.ResourceIds;
import app.core.StoragePaths;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.ViewIds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureCompositionActivity extends BaseActivity {

    /**
     * Display-pixel shift that onNoMatch applies to both sides of a seam when the matcher finds no
     * overlap.
     */
    static final int FAIL_OFFSET_PX = RangeSeekBar.dpToPx(16);
    /**
     * Smallest band height, in display pixels, that a proposed seam may leave. For example, with
     * savedTop 0 a proposed bottom of 20dp is rejected because it is not above 30dp.
     */
    static final int MIN_SEGMENT_PX = RangeSeekBar.dpToPx(30);

    public static String LOG_TAG = "PicComposite";

    /**
     * Filled by the decoding worker in onCreate. The adapter is built only after that loop ends,
     * so the views never read the list while it grows. Index i here is also row i of the adapter.
     */
    private List<StitchItem> items = new ArrayList<StitchItem>();

    private LongImageRecyclerView recyclerView;
    private View containerView;
    private View loadingView;
    private View saveButton;
    private GuideBubbleWindow guideWindow;
    private BitmapMatcher matcher = new BitmapMatcher();
    private BitmapMingler mingler = new BitmapMingler();
    /**
     * Position of the seam last put into editing, or -1. showAdjust and resetAdjust use it to roll
     * back an edit on a different seam before starting another, so two seams are not left
     * half-edited.
     */
    private int adjustingIndex = -1;
    private String from;
    private LongImageRecyclerView.EntryAdapter adapter;
    private SnitchItemFactory snitchFactory;

    /**
     * Per-image state. All band values are in pixels of the displayed ImageView, not of the
     * decoded bitmap or the source file. The save step converts them using sampleSize and
     * scaleRatio.
     */
    private class StitchItem {
        String path;
        Bitmap bitmap;
        int sampleSize = 1;
        boolean pendingMatch = true;
        /**
         * Committed band: rows savedTop to savedBottom of the displayed image are kept.
         * savedBottom starts at 0 and is set to the measured height once the image has been laid
         * out.
         */
        int savedTop = 0;
        int savedBottom = 0;
        /**
         * In-progress band while a seam is edited. Seek bar moves and the matcher write here, save
         * copies it into the saved band, and cancel copies the saved band back.
         */
        int currentTop = 0;
        int currentBottom = 0;

        /**
         * Ratio of the displayed image width to the decoded bitmap width.
         */
        private float scaleRatio = 1;

        int editState = 0; // 0-standing, 1-editing
        /**
         * Both stay 0 until the first layout pass measures the ImageView. A zero height makes
         * bindItem skip the margins and makes the save step fall back to the full bitmap height.
         */
        int imageHeight = 0;
        int imageWidth = 0;
        /**
         * Set when a seam edit has been saved, so the reset button is shown on that seam's middle
         * row.
         */
        boolean adjusted = false;
    }

    @Override
    public String getPageName() {
        return "picComposeActivity";
    }

    /**
     * Entry point. It refuses to start when storage is short, so the user does not edit a stitch
     * that cannot then be written.
     */
    public static void start(Context context, ArrayList<String> srcPath, String from) {
        long totalSpace = StoragePaths.getAvailableSpace();
        long limitCapacity = StoragePaths.getAvailableSpaceForMode();
        // Rejects when either no space is reported at all or the mode-specific space is below 20 *
        // 1024 * 1024 (20 MiB if the value is in bytes).
        if (totalSpace == 0 || limitCapacity < 20 * 1024 * 1024) {//begin stitch long picture need check capacity>20M
            ToastUtils.show(StringIds.durec_cut_video_no_space);
            return;
        }
        Intent intent = new Intent(context, PictureCompositionActivity.class);
        intent.putExtra("extra_image_paths", srcPath);
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        // NEW_TASK is what allows a non-Activity context to start this activity. CLEAR_TOP reuses
        // an existing instance in the task instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Confirmation shown on back and on the title-bar back button. Confirm runs the exit hook,
     * dismisses the dialog and finishes the activity, so all edits are discarded. Cancel only
     * dismisses.
     */
    private void showExitDialog() {
        DurecDialog exitDialog = new DurecDialog(this);
        exitDialog.setTitlePanelVisible(false);
        exitDialog.setCloseButtonVisible(false);
        View contentView = LayoutInflater.from(this).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        ImageView iconView = (ImageView) contentView.findViewById(ViewIds.emoji_icon);
        iconView.setImageResource(DrawableIds.durec_delete_dialog_icon);
        contentView.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        TextView messageView = (TextView) contentView.findViewById(ViewIds.emoji_message);
        messageView.setText(StringIds.durec_picture_edit_prompt);
        exitDialog.setCustomView(contentView);
        exitDialog.setPositiveButton(StringIds.durec_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onExitConfirmed();
                dialog.dismiss();
                finish();
            }
        });
        exitDialog.setNegativeButton(StringIds.durec_common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.show();
    }

    /**
     * Wires the title, the back button, which goes through the exit dialog, and the save button,
     * which runs the whole stitch-and-save flow.
     */
    private void initTitleBar() {
        final TextView titleTextView = (TextView) findViewById(ViewIds.durec_title);
        titleTextView.setText(StringIds.durec_picture_snitch);

        findViewById(ViewIds.durec_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        saveButton = findViewById(ViewIds.durec_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps cannot start several save threads. The
                // empty-output path re-enables it.
                saveButton.setEnabled(false);
                onSaveStart();
                final List<String> paths = new ArrayList<String>();
                final List<Pair<Integer, Integer>> cropPairs = new ArrayList<Pair<Integer, Integer>>();
                for (int i = 0; i < items.size(); i++) {
                    StitchItem item = items.get(i);
                    paths.add(item.path);
                    // Display pixels to source pixels: multiply by the decode sample size, then
                    // divide by the display scale. Example: savedTop 100, sampleSize 2, scaleRatio
                    // 0.5 gives 100 * 2 / 0.5 = 400.
                    int topY = Math.round(item.savedTop * item.sampleSize / item.scaleRatio);
                    int bottomY = Math.round(item.savedBottom * item.sampleSize / item.scaleRatio);
                    // The image was never measured (imageHeight 0), so savedBottom is still 0. The
                    // bottom then becomes the full bitmap height in source pixels, e.g. 1200 * 2 /
                    // 1.0 = 2400.
                    if (item.imageHeight == 0) {
                        float result = item.bitmap.getHeight() * item.sampleSize / item.scaleRatio;
                        bottomY = (int) result;
                    }
                    RecorderLog.logInfo(LOG_TAG, "Pic:" + i + ", Top:" + topY + ", Bottom" + bottomY);
                    cropPairs.add(new Pair<Integer, Integer>(topY, bottomY));
                }

                // With no edit directory the save stops after a toast. The loading view has not
                // been shown yet at this point.
                String targetDir = StoragePaths.RecordMasterPaths.getEditPath();
                if (targetDir == null) {
                    ToastUtils.showShort(PictureCompositionActivity.this, StringIds.durec_cut_video_no_space);
                    return;
                }
                // File name from the current local time, e.g. a name ending in _rmedited.png under
                // the edit directory. Two saves within the same second produce the same name.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String formatDate = format.format(new Date(System.currentTimeMillis()));
                final String targetPath = targetDir + File.separator + formatDate + "_rmedited.png";
                // The memory cap and output path must be set before mingle runs on the worker
                // thread.
                mingler.setMaxMemoryMb(20);
                mingler.setOutputPath(targetPath);
                loadingView.setVisibility(View.VISIBLE);

                // Runs off the main thread. Only Runnables posted through
                // ThreadHelper.runOnMainThread touch views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String output;
                        try {
                            output = mingler.mingle(paths, cropPairs);
                            Context appContext = getApplicationContext();
                            // Records entries that link the source paths to the new output under
                            // three key prefixes, between begin and commit.
                            MediaIndexer.getInstance(appContext).begin();
                            MediaIndexer.getInstance(appContext).indexEntries(paths, output, "attach_classname_");
                            MediaIndexer.getInstance(appContext).indexEntries(paths, output, "attach_pkgname_");
                            MediaIndexer.getInstance(appContext).indexEntries(paths, output, "attach_appname_");
                            MediaIndexer.getInstance(appContext).commit();
                        } catch (OutOfMemoryError error) {
                            System.gc();
                            ThreadHelper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(StringIds.durec_picture_stitch_oom_error);
                                    finish();
                                }
                            });
                            // Unlike the empty-output case, this failure hook runs on the worker
                            // thread, not the main thread.
                            onSaveFailed();
                            return;
                        }
                        ThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty or null output path counts as failure. Loading is
                                // hidden and save is re-enabled so the user can retry.
                                if (TextUtils.isEmpty(output)) {
                                    onSaveFailed();
                                    ToastUtils.show(StringIds.durec_picture_save_fail);
                                    loadingView.setVisibility(View.INVISIBLE);
                                    saveButton.setEnabled(true);
                                    return;
                                }

                                // Success opens the preview of the single output file, finishes
                                // this screen, and tells the media store about the new image.
                                onSaveSucceeded();
                                ToastUtils.show(StringIds.durec_picture_save_success);
                                ArrayList<String> paths = new ArrayList<String>();
                                paths.add(output);
                                MediaPreview.MediaPreviewBuilder builder = MediaPreview.newBuilder();
                                builder.setPreviewPaths(paths);
                                builder.setCurrentItem(0);
                                builder.setFrom("pictureEdit");
                                builder.start(PictureCompositionActivity.this);
                                PictureCompositionActivity.this.finish();
                                // Only when launched from the picture list, a local broadcast asks
                                // that screen to clear its button state.
                                if (TextUtils.equals(from, "pictureList")) {
                                    LocalBroadcastManager.getInstance(PictureCompositionActivity.this).sendBroadcast(new Intent("com.fenlerex.screen.recorder.action.CLEAR_BTN_STATE"));
                                }
                                MediaNotifier.notifyImageAdded(getApplicationContext(), output, false);
                            }
                        });
                    }
                }, "Pic Composition").start();
            }
        });
    }

    /**
     * Holder for the control row between two images. Its two containers are swapped by the upper
     * item's editState.
     */
    class MiddleItemHolder extends LongImageRecyclerView.ItemHolder {

        View scissorsContainer1;
        View scissors1;
        View resetButton;
        View scissorsContainer2;
        View scissors2;
        View cancelButton;

        MiddleItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds and binds the seam rows. The row at a position belongs to the seam below
     * items[position], so its actions touch items position and position + 1.
     */
    class MiddleItemFactory extends LongImageRecyclerView.ItemHolderFactory<MiddleItemHolder> {

        @Override
        public MiddleItemHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int layoutId = ResourceIds.durec_longimage_middle_item;
            View itemView = inflater.inflate(layoutId, parent, false);
            MiddleItemHolder holder = new MiddleItemHolder(itemView);
            holder.scissorsContainer1 = itemView.findViewById(ViewIds.durec_stitch_scissors1_container);
            holder.scissors1 = itemView.findViewById(ViewIds.durec_stitch_scissors1);
            holder.resetButton = itemView.findViewById(ViewIds.durec_stitch_reset);
            holder.scissorsContainer2 = itemView.findViewById(ViewIds.durec_stitch_scissors2_container);
            holder.scissors2 = itemView.findViewById(ViewIds.durec_stitch_scissors2);
            holder.cancelButton = itemView.findViewById(ViewIds.durec_stitch_cancel);
            return holder;
        }

        @Override
        public void bindItem(MiddleItemHolder holder, int position) {
            // A fresh listener per bind keeps the holder. The holder's position is read at click
            // time, so a rebound or shifted row acts on the right seam.
            MiddleItemClickListener listener = new MiddleItemClickListener(holder);
            holder.scissors1.setOnClickListener(listener);
            holder.resetButton.setOnClickListener(listener);
            holder.scissors2.setOnClickListener(listener);
            holder.cancelButton.setOnClickListener(listener);
            StitchItem data = items.get(position);
            // Standing state shows the first container, with reset only after a saved edit.
            // Editing state shows the second container.
            if (data.editState == 0) {
                holder.scissorsContainer1.setVisibility(View.VISIBLE);
                holder.scissorsContainer2.setVisibility(View.INVISIBLE);
                if (data.adjusted) {
                    holder.resetButton.setVisibility(View.VISIBLE);
                } else {
                    holder.resetButton.setVisibility(View.INVISIBLE);
                }
            } else if (data.editState == 1) {
                holder.scissorsContainer1.setVisibility(View.INVISIBLE);
                holder.scissorsContainer2.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            return 0;
        }
    }

    /**
     * Holder for one image row: the range seek bar over the image, the image itself, and the frame
     * that gets the top, middle or bottom background.
     */
    class SnitchItemHolder extends LongImageRecyclerView.ItemHolder {

        RangeSeekBar seekBar;
        ImageView imageView;
        View frame;

        SnitchItemHolder(View itemView) {
            super(itemView);
            seekBar = (RangeSeekBar) itemView.findViewById(ViewIds.snitch_rangeseekbar);
            imageView = (ImageView) itemView.findViewById(ViewIds.snitch_imageview);
            frame = itemView.findViewById(ViewIds.snitch_imageview_frame);
        }
    }

    /**
     * Handles the four seam actions of one middle row and keeps the saved and current bands of the
     * two neighbouring items in step.
     */
    class MiddleItemClickListener implements View.OnClickListener {

        MiddleItemHolder holder;

        MiddleItemClickListener(MiddleItemHolder holder) {
            this.holder = holder;
        }

        /**
         * Starts editing the seam below the item at this position. Any other seam still being
         * edited is abandoned first.
         */
        private void showAdjust() {
            int position = holder.getPosition();
            RecorderLog.logInfo(LOG_TAG, "showAdjust:" + position);
            if (position < 0 || position >= items.size()) {
                return;
            }
            // Rolling back the other seam resets its bands and state, so only the tapped seam
            // shows the editing controls.
            if (adjustingIndex >= 0 && position < items.size() && position != adjustingIndex) {
                abandonAt(adjustingIndex);
            }
            adjustingIndex = position;
            StitchItem data = items.get(position);
            data.editState = 1;
            // pendingMatch is cleared before matching, so the matcher runs at most once per item.
            // Later edits start from the saved band instead.
            if (data.pendingMatch) {
                data.pendingMatch = false;
                matchSeam(position);
            } else {
                restoreSeam(position);
            }
        }

        /**
         * Needs an item at position + 1, i.e. the seam must not be below the last image. Both
         * bitmaps are the decoded, down-sampled ones.
         */
        private void matchSeam(final int position) {

            final StitchItem current = items.get(position);
            final StitchItem next = items.get(position + 1);
            final Bitmap currentBitmap = current.bitmap;
            final Bitmap nextBitmap = next.bitmap;
            Runnable r = matcher.match(currentBitmap, nextBitmap, new BitmapMatcher.MatchCallback() {

                @Override
                public void onMatch(BitmapMatcher.MatchResult result) {
                    RecorderLog.logInfo(LOG_TAG, "onSuccess:" + result.posA + "/" + result.posB);
                    int touchedCurrent = position;
                    int savedTop = touchedCurrent;
                    StitchItem item = items.get(savedTop);
                    // posA is in decoded-bitmap pixels, so it is multiplied by scaleRatio to
                    // get display pixels. The new bottom edge is accepted only if it stays inside
                    // the saved band and leaves more than MIN_SEGMENT_PX of image above it.
                    // Otherwise currentBottom keeps its previous value.
                    int tmp = Math.round(result.posA * item.scaleRatio);
                    if (tmp <= item.savedBottom && tmp - item.savedTop > MIN_SEGMENT_PX) {
                        item.currentBottom = tmp;
                    }

                    // For the lower image, posB converted with the upper item's scaleRatio becomes
                    // the new top only if it is at or below the saved top and leaves more than
                    // MIN_SEGMENT_PX of band under it.
                    int touchedNext = position + 1;
                    int savedBottom = touchedNext;
                    item = items.get(savedBottom);
                    tmp = Math.round(result.posB * current.scaleRatio);
                    if (tmp >= item.savedTop && item.savedBottom - tmp > MIN_SEGMENT_PX) {
                        item.currentTop = tmp;
                    }

                    RecorderLog.logInfo(LOG_TAG, "currentBottomY:" + touchedCurrent + "/" + current.currentBottom);
                    RecorderLog.logInfo(LOG_TAG, "currentTopY:" + touchedNext + "/" + next.currentTop);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onNoMatch() {
                    RecorderLog.logInfo(LOG_TAG, "onFail");
                    int touchedCurrent = position;
                    int savedTop = touchedCurrent;
                    StitchItem item = items.get(savedTop);
                    int tmp = item.savedBottom - FAIL_OFFSET_PX;
                    if (tmp <= item.savedBottom && tmp - item.savedTop > MIN_SEGMENT_PX) {
                        item.currentBottom = tmp;
                    }

                    int touchedNext = position + 1;
                    int savedBottom = touchedNext;
                    item = items.get(savedBottom);
                    tmp = current.savedTop + FAIL_OFFSET_PX;
                    if (tmp >= item.savedTop && item.savedBottom - tmp > MIN_SEGMENT_PX) {
                        item.currentTop = tmp;
                    }

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel() {
                    RecorderLog.logInfo(LOG_TAG, "onCancel");
                    adapter.notifyDataSetChanged();
                }
            });
            // The matcher's Runnable is run off the main thread, and its results reach the items
            // through the callbacks above.
            ThreadHelper.runOnWorkerThread(r);
        }

        /**
         * Re-entering an already matched seam: both neighbours' current bands are reset to their
         * saved bands, so the seek bars start from the last committed cut.
         */
        private void restoreSeam(final int position) {
            StitchItem item = items.get(position);
            item.currentTop = item.savedTop;
            item.currentBottom = item.savedBottom;

            // This is the item below the seam, at position + 1.
            item = items.get(position + 1);
            item.currentTop = item.savedTop;
            item.currentBottom = item.savedBottom;

            adapter.notifyDataSetChanged();
        }

        private void abandonAdjust() {
            int position = holder.getPosition();
            abandonAt(position);
        }

        /**
         * Discards the in-progress band of the upper item and its lower neighbour and returns the
         * upper item to standing state. The bound checks make the call harmless for -1 or for the
         * last item.
         */
        private void abandonAt(int position) {
            RecorderLog.logInfo(LOG_TAG, "abandonAdjust:" + position);
            if (position >= 0 && position <= items.size() - 1) {
                StitchItem data = items.get(position);
                data.editState = 0;
                data.currentTop = data.savedTop;
                data.currentBottom = data.savedBottom;
                adapter.notifyItemChanged(position);
            }
            // The lower neighbour's editState is never set to 1 by this listener, so only its
            // bands are reset here.
            int nextPosition = position + 1;
            if (nextPosition >= 0 && nextPosition <= items.size() - 1) {
                StitchItem data = items.get(nextPosition);
                data.currentTop = data.savedTop;
                data.currentBottom = data.savedBottom;
                adapter.notifyItemChanged(nextPosition);
            }
        }

        /**
         * Undoes a saved seam. Both neighbours go back to showing their whole displayed image (0
         * to imageHeight), and the reset button is hidden.
         */
        private void resetAdjust() {
            int position = holder.getPosition();
            int nextPosition = position + 1;
            // Another seam still being edited is rolled back first and the tracker is cleared.
            // When the reset row is itself the tracked seam, the tracker is left as is.
            boolean shouldAbandon = adjustingIndex >= 0 && position < items.size() && position != adjustingIndex;
            if (shouldAbandon) {
                abandonAt(adjustingIndex);
                adjustingIndex = -1;
            }
            StitchItem data = null;
            if (position >= 0 && position <= items.size() - 1) {
                data = items.get(position);
                data.editState = 0;
                data.savedTop = 0;
                data.savedBottom = data.imageHeight;
                data.adjusted = false;
                adapter.notifyItemChanged(position);
            }
            if (nextPosition >= 0 && nextPosition <= items.size() - 1) {
                data = items.get(nextPosition);
                data.savedTop = 0;
                data.savedBottom = data.imageHeight;
                adapter.notifyItemChanged(nextPosition);
            }
        }

        /**
         * Commits the in-progress bands of both neighbours as their saved bands and leaves
         * editing. The bind step then re-crops both images with the new margins.
         */
        private void saveAdjust() {
            int position = holder.getPosition();
            int nextPosition = position + 1;
            RecorderLog.logInfo(LOG_TAG, "saveAdjust:" + position);
            if (position >= 0 && position <= items.size() - 1) {
                StitchItem data = items.get(position);
                data.editState = 0;
                data.savedTop = data.currentTop;
                data.savedBottom = data.currentBottom;
                data.adjusted = true;
                adapter.notifyItemChanged(position);
            }
            if (nextPosition >= 0 && nextPosition <= items.size() - 1) {
                StitchItem data = items.get(nextPosition);
                data.savedTop = data.currentTop;
                data.savedBottom = data.currentBottom;
                adapter.notifyItemChanged(nextPosition);
            }
        }

        /**
         * Each button calls its hook first and then the action: scissors1 starts editing,
         * scissors2 saves, cancel abandons and reset restores the full images.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.durec_stitch_scissors1) {
                onScissors1Tapped();
                showAdjust();
            } else if (id == ViewIds.durec_stitch_reset) {
                onResetTapped();
                resetAdjust();
            } else if (id == ViewIds.durec_stitch_scissors2) {
                onScissors2Tapped();
                saveAdjust();
            } else if (id == ViewIds.durec_stitch_cancel) {
                onCancelTapped();
                abandonAdjust();
            }
        }
    }

    /**
     * Runs on the main thread after decoding. It swaps the loading view for the content and
     * attaches the adapter over the already filled items list.
     */
    private void setupRecyclerView() {
        loadingView.setVisibility(View.GONE);
        containerView.setVisibility(View.VISIBLE);

        recyclerView = (LongImageRecyclerView) this.findViewById(ViewIds.durec_picture_stitch_recycler);

        // The guide bubble is wanted only while the stored flag is set. The flag is cleared only
        // once the bubble has actually been shown.
        if (ConfigStore.getInstance(this).isStitchGuideNeeded()) {
            // guiding only needed on first run
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // we trigger PRE_DRAW after measuring and layout
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    try {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        View view = linearLayoutManager.findViewByPosition(0);
                        // If the first row has not been laid out yet, the guide is skipped for
                        // this launch. The listener is already removed and the flag stays set.
                        if (view == null) {
                            return true;
                        }
                        View scissorsView = view.findViewById(ViewIds.durec_stitch_scissors1);
                        Rect visibleRect = new Rect();
                        Rect globalVisibleRect = new Rect();
                        view.getLocalVisibleRect(visibleRect);
                        view.getGlobalVisibleRect(globalVisibleRect);
                        // Scrolls so the first seam's scissors fit fully on screen. Example: row
                        // height 1500, visible bottom 1200, scissors height 60 gives a scroll of
                        // 360.
                        int offset = view.getHeight() - visibleRect.bottom + scissorsView.getHeight();
                        recyclerView.scrollBy(0, offset);

                        guideWindow = new GuideBubbleWindow(PictureCompositionActivity.this);

                        GuideBubbleWindow.GuideItem.GuideItemBuilder builder = new GuideBubbleWindow.GuideItem.GuideItemBuilder();
                        builder.text(getString(StringIds.durec_stitch_picture_guidance));
                        builder.gravity(Gravity.TOP);
                        builder.anchorView(scissorsView);
                        GuideBubbleWindow.GuideItem item = builder.build();
                        guideWindow.addItem(item);
                        guideWindow.show();

                        ConfigStore.getInstance(getApplicationContext()).setStitchGuideNeeded(false);
                    } catch (ClassCastException e) {
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
        }

        snitchFactory = new SnitchItemFactory();
        // One factory renders image rows and the other renders seam rows, both over the same items
        // list.
        adapter = recyclerView.setupAdapter(snitchFactory, new MiddleItemFactory(), items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds and binds image rows. Binding maps each item's bands onto its seek bar, its slider
     * enablement and its image cropping.
     */
    class SnitchItemFactory extends LongImageRecyclerView.ItemHolderFactory<SnitchItemHolder> {

        /**
         * Lazily set to 2dp on first use, because 0 marks it as not yet computed.
         */
        private int topBottomMargin = 0;

        @Override
        public SnitchItemHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int layoutId = ResourceIds.durec_snitch_item;
            View itemView = inflater.inflate(layoutId, parent, false);
            return new SnitchItemHolder(itemView);
        }

        @Override
        public void bindItem(final SnitchItemHolder holder, final int position) {
            final StitchItem item = items.get(position);

            RangeSeekBar bar = holder.seekBar;
            // The seek bar works relative to the saved band, so savedTop is added back to store
            // absolute display pixels in the current band.
            bar.setOnSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
                @Override
                public void onTopLineChanged(RangeSeekBar seekBar, int top, boolean isLeft) {
                    item.currentTop = top + item.savedTop;
                }

                @Override
                public void onTrackingTouch(boolean isLeft, boolean isDown) {
                    if (isDown == false) onRangeTouchReleased();
                }

                @Override
                public void onBottomLineChanged(RangeSeekBar seekBar, int bottom, boolean isLeft) {
                    item.currentBottom = bottom + item.savedTop;
                }
            });

            // Example: savedTop 50, savedBottom 850 and currentTop 80 give a scope of 800 with the
            // upper handle at 30. Moving that handle to 40 stores currentTop 90.
            bar.setScopeHeight(item.savedBottom - item.savedTop);
            bar.setRange(item.currentTop - item.savedTop, item.currentBottom - item.savedTop);

            updateSliderEnable(bar, position);
            applyBackground(holder.frame, position);
            applyMargin(bar, position);

            final ImageView imageView = holder.imageView;
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(item.bitmap);
            // Crops only after the first measurement. Before that the image is shown whole and
            // measured once it has been laid out.
            boolean isSizeSet = item.imageWidth != 0 && item.imageHeight != 0;
            if (isSizeSet) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                // Negative margins pull the image past the row edges so only the saved band shows.
                // Example: imageHeight 1000 and savedBottom 850 give a bottom margin of -150.
                layoutParams.topMargin = -item.savedTop;
                layoutParams.bottomMargin = -(item.imageHeight - item.savedBottom);

                RecorderLog.logInfo(LOG_TAG, "position:" + position);
                RecorderLog.logInfo(LOG_TAG, "ivLp.topMargin:" + layoutParams.topMargin);
                RecorderLog.logInfo(LOG_TAG, "ivLp.bottomMargin:" + layoutParams.bottomMargin);

                imageView.setLayoutParams(layoutParams);
            } else {
                // measure the displayed image once it has been laid out
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        item.imageWidth = imageView.getWidth();
                        item.imageHeight = imageView.getHeight();
                        // Displayed width divided by decoded width, e.g. 1080 / 540 = 2.0. The
                        // matcher's bitmap positions and the save step's conversion both depend on
                        // this value.
                        item.scaleRatio = item.imageWidth * 1.0f / item.bitmap.getWidth();
                        // The first measurement makes the whole displayed image the saved and
                        // current band, with savedTop still 0. This runs without a rebind, so the
                        // seek bar keeps its earlier scope until the next bind.
                        item.savedBottom = item.imageHeight;
                        item.currentBottom = item.imageHeight;
                        RecorderLog.logInfo(LOG_TAG, "position:" + position);
                        RecorderLog.logInfo(LOG_TAG, "scaleRatio:" + item.scaleRatio);
                        RecorderLog.logInfo(LOG_TAG, "savedBottomY:" + item.savedBottom);
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Adds a 2dp outer gap above the first row and below the last row. A single image takes
         * the position 0 branch, so it gets only the top gap.
         */
        private void applyMargin(View v, int position) {
            if (topBottomMargin == 0) {
                topBottomMargin = RangeSeekBar.dpToPx(2);
            }
            if (position == 0) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mp.bottomMargin = 0;
                mp.topMargin = topBottomMargin;
                v.setLayoutParams(mp);
            } else if (position == items.size() - 1) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mp.topMargin = 0;
                mp.bottomMargin = topBottomMargin;
                v.setLayoutParams(mp);
            } else {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mp.topMargin = 0;
                mp.bottomMargin = 0;
                v.setLayoutParams(mp);
            }
        }

        /**
         * A row's bottom handle follows its own seam (the seam below it) and its top handle
         * follows the seam above it, i.e. item position - 1. The first and last rows set both
         * handles from their one seam.
         */
        private void updateSliderEnable(RangeSeekBar bar, int position) {
            StitchItem data = items.get(position);
            StitchItem beforeData = null;
            if (position - 1 >= 0) {
                beforeData = items.get(position - 1);
            }
            if (position == 0) {
                if (data.editState == 1) {
                    bar.setTopSliderEnable(true);
                    bar.setBottomSliderEnable(true);
                } else {
                    bar.setTopSliderEnable(false);
                    bar.setBottomSliderEnable(false);
                }
            } else if (position == items.size() - 1) {
                if (beforeData != null && beforeData.editState == 1) {
                    bar.setTopSliderEnable(true);
                    bar.setBottomSliderEnable(true);
                } else {
                    bar.setTopSliderEnable(false);
                    bar.setBottomSliderEnable(false);
                }
            } else {
                if (data.editState == 1) {
                    bar.setBottomSliderEnable(true);
                } else {
                    bar.setBottomSliderEnable(false);
                }
                if (beforeData != null && beforeData.editState == 1) {
                    bar.setTopSliderEnable(true);
                } else {
                    bar.setTopSliderEnable(false);
                }
            }
        }

        /**
         * Frame drawable chosen by position. A single image counts as the top row.
         */
        private void applyBackground(View view, int position) {
            if (position == 0) {
                view.setBackgroundResource(DrawableIds.durec_stitch_item_top_frame);
            } else if (position == items.size() - 1) {
                view.setBackgroundResource(DrawableIds.durec_stitch_item_bottom_frame);
            } else {
                view.setBackgroundResource(DrawableIds.durec_stitch_item_middle_frame);
            }
        }
    }

    /**
     * The guide bubble is dismissed first so it does not remain over the dialog. Back never
     * finishes directly because super is not called.
     */
    @Override
    public void onBackPressed() {
        if (guideWindow != null) {
            guideWindow.dismiss();
        }
        showExitDialog();
    }

    /**
     * Reads the image paths, shows the loading layout, then decodes off the main thread and builds
     * the list on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final ArrayList<String> paths = intent.getStringArrayListExtra("extra_image_paths");
        // Without the paths extra there is nothing to stitch, so the activity closes before
        // inflating any layout.
        if (paths == null) {
            finish();
            return;
        }

        from = intent.getStringExtra("from");

        setContentView(ResourceIds.durec_picture_stitch);

        initTitleBar();

        containerView = findViewById(ViewIds.durec_picture_snitch_container);
        loadingView = findViewById(ViewIds.durec_picture_snitch_loading);

        ThreadHelper.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                final int minBitmpHeight = RangeSeekBar.dpToPx(30);
                boolean hasImgToTiny = false;
                for (int i = 0; i < paths.size(); i++) {//decode all Bitmap
                    String path = paths.get(i);
                    StitchItem data = new StitchItem();
                    BitmapFactory.Options opt = new BitmapFactory.Options();

                    // Sample size is computed from the file's dimensions and the square of the
                    // screen width, so large screenshots are decoded down-sampled. The save step
                    // multiplies by it again.
                    opt.inSampleSize = BitmapUtils.getSampleSize(BitmapUtils.readImageSize(path), -1, DeviceUtils.getScreenWidth(PictureCompositionActivity.this) *
                            DeviceUtils.getScreenWidth(PictureCompositionActivity.this));

                    Bitmap bmp = BitmapFactory.decodeFile(path, opt);
                    data.bitmap = bmp;
                    data.path = path;
                    data.sampleSize = opt.inSampleSize;
                    // Failed decodes and images no taller than 30dp are dropped, so every listed
                    // item has a usable bitmap. A toast later reports that some were skipped.
                    if (bmp != null && bmp.getHeight() > minBitmpHeight) {//only add usable bitmaps
                        items.add(data);
                    } else {
                        hasImgToTiny = true;
                    }
                }
                final boolean showTooTinyToast = hasImgToTiny;
                // setupRecyclerView touches views, so it is posted to the main thread after every
                // path has been processed.
                ThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setupRecyclerView();
                        if (showTooTinyToast) {
                            ToastUtils.show(StringIds.durec_picture_stitch_img_too_tiny);
                        }
                        // When every image was dropped, the activity still builds the empty list,
                        // shows the toast, then finishes.
                        if (items.size() == 0) {
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Empty hook, called before the matching action runs. The hooks below follow the same pattern
     * for the other user actions and the save outcome.
     */
    private void onScissors1Tapped() {
    }

    private void onScissors2Tapped() {
    }

    private void onResetTapped() {

    }

    private void onCancelTapped() {

    }

    /**
     * Called from the seek bar listener when a handle touch is released, i.e. when isDown is
     * false.
     */
    private void onRangeTouchReleased() {

    }

    private void onSaveStart() {

    }

    private void onSaveSucceeded() {

    }

    private void onSaveFailed() {

    }

    private void onExitConfirmed() {

    }
}
