/*
 * Shows a horizontal strip of background-picture choices. reloadPictures builds a list off the UI
 * thread, then swaps it into pictures on the UI thread for PictureAdapter to draw. In RECOMMENDED
 * mode the list is the ten bundled drawables plus a blurred, 16:9-cropped video frame; in LOCAL
 * mode it is up to ten of the newest .jpg files from the background-picture folders, behind an add
 * entry. A tap toggles a single selected item, the add entry opens a one-image picker, and
 * showCropDialog inserts a cropped bitmap as a new selected item. selectedPicture and the
 * OnSelectedListener callbacks report the current choice, and setMode must be called before
 * reloadPictures.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.bgpicture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlerex.screen.recorder.picture.picker.MediaPicker;
import com.fenlerex.screen.recorder.utils.BitmapUtils;
import com.fenlerex.screen.recorder.utils.FileUtils;

import app.core.DrawableIds;
import app.core.ResourceIds;
import app.core.StoragePaths;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class PicturesShowView extends FrameLayout {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Mode mode;
    /**
     * The adapter reads this list directly, so it is refilled in place rather than reassigned.
     * Every change to it in this class happens in UI-thread callbacks: the reload swap, the crop
     * insert and the selection flags.
     */
    private ArrayList<PictureItem> pictures = new ArrayList<>();
    /**
     * Hand-off slot that buildPictureList writes and reloadPictures reads right afterwards on the
     * same background thread.
     */
    private ArrayList<PictureItem> loadedPictures;
    private PictureAdapter adapter;
    private Context context;
    private int[] backgroundResIds = new int[]{DrawableIds.dure_background_picture_1, DrawableIds.dure_background_picture_2, DrawableIds.dure_background_picture_3, DrawableIds.dure_background_picture_4, DrawableIds.dure_background_picture_5, DrawableIds.dure_background_picture_6, DrawableIds.dure_background_picture_7, DrawableIds.dure_background_picture_8, DrawableIds.dure_background_picture_9, DrawableIds.dure_background_picture_10};
    private PictureItem selectedPicture;
    private OnSelectedListener listener;

    public enum Mode {
        RECOMMENDED,
        LOCAL
    }

    public interface OnSelectedListener {
        void onPictureSelected(PicturesShowView picturesShowView, PictureItem pictureItem);

        void onSelectionCleared(PicturesShowView picturesShowView);
    }

    public static class PictureItem {
        // 0: add entry, 1: video frame, 2: built-in resource, 3: local file, 4: cropped image
        public int type;
        /**
         * resId is used by type 2, path and modifiedTime by type 3, and bitmap by types 1 and 4;
         * selected drives the check icon in bind.
         */
        public int resId;
        public String path;
        public Bitmap bitmap;
        public boolean selected = false;
        public long modifiedTime;
    }

    public PicturesShowView(Context context) {
        this(context, (AttributeSet) null);
    }

    public PicturesShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicturesShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, getContext().getResources().getDisplayMetrics()));
    }

    // Center-crops a video frame to 16:9 and blurs it
    private Bitmap createBlurredBitmap(String videoPath, long micTime) {
        // The time argument is halved before the frame is fetched, so 10000000 asks for the frame
        // at 5000000 in the same unit.
        Bitmap videoFrame = FileUtils.getVideoFrame(videoPath, micTime / 2);
        Bitmap blurBitmap = null;
        if (videoFrame != null) {
            int videoFrameWidth = videoFrame.getWidth();
            int videoFrameHeight = videoFrame.getHeight();
            if (videoFrameWidth > 0 && videoFrameHeight > 0) {
                // ratio is the larger of 16/width and 9/height, so 16/ratio by 9/ratio is the
                // largest 16:9 box that fits inside the frame. A 1080x1920 frame gives ratio
                // 16/1080 and a box about 1080 wide and 607 tall, while a 1920x1080 frame keeps
                // the whole frame.
                float ratio = Math.max(16.0f / ((float) videoFrameWidth), 9.0f / ((float) videoFrameHeight));
                int targetBitmapWidth = (int) (16.0f / ratio);
                int targetBitmapHeight = (int) (9.0f / ratio);
                // Half of each leftover becomes the top-left offset, which centres the crop; in
                // the portrait case about 1313 spare rows put the crop about 656 rows down.
                int deltaWidth = videoFrameWidth - targetBitmapWidth;
                int deltaHeight = videoFrameHeight - targetBitmapHeight;
                // getPixels writes with targetBitmapWidth as the stride, so the array holds only
                // the cropped rows back to back, and createBitmap reads it with the same stride.
                int[] pixels = new int[(targetBitmapWidth * targetBitmapHeight)];
                videoFrame.getPixels(pixels, 0, targetBitmapWidth, deltaWidth / 2, deltaHeight / 2, targetBitmapWidth, targetBitmapHeight);
                Bitmap tmpBitmap = Bitmap.createBitmap(pixels, 0, targetBitmapWidth, targetBitmapWidth, targetBitmapHeight, Bitmap.Config.ARGB_8888);
                blurBitmap = BitmapUtils.blurBitmapWithRadius(tmpBitmap, 30);
                // After blurring, the cropped copy and the source frame are recycled to free their
                // pixels. The result is null when no frame came back or the frame had a zero side.
                if (!tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                }
            }
            if (!videoFrame.isRecycled()) {
                videoFrame.recycle();
            }
        }
        return blurBitmap;
    }

    /**
     * Runs on a background thread from reloadPictures; it builds a new list that reloadPictures
     * hands to the adapter on the UI thread. selectedPicture is only set when the passed selection matches an
     * item; it is not cleared otherwise.
     */
    private void buildPictureList(PictureItem previousSelection) {
        ArrayList<PictureItem> list = new ArrayList<>();
        Mode mode = this.mode;
        if (mode == Mode.RECOMMENDED) {
            // Produces one type-2 item per bundled drawable, in array order; reloadPictures later
            // adds the blurred frame item ahead of them.
            for (int recommendedPictureResId : this.backgroundResIds) {
                PictureItem pictureItem = new PictureItem();
                pictureItem.type = 2;
                pictureItem.resId = recommendedPictureResId;
                if (previousSelection != null && previousSelection.type == 2 && previousSelection.resId == recommendedPictureResId) {
                    pictureItem.selected = true;
                    this.selectedPicture = previousSelection;
                }
                list.add(pictureItem);
            }
        } else if (mode == Mode.LOCAL) {
            ArrayList<PictureItem> localList = new ArrayList<>();
            // Each configured folder is scanned without recursion. Empty paths and folders whose
            // listFiles returns null are skipped, and only regular files whose path ends in
            // lowercase .jpg are kept.
            for (String localPicturePath : StoragePaths.BackgroundPictures.getPaths()) {
                if (!TextUtils.isEmpty(localPicturePath)) {
                    File[] files = new File(localPicturePath).listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            String p = file.getAbsolutePath();
                            if (file.isFile() && p.endsWith(".jpg")) {
                                PictureItem pictureItem = new PictureItem();
                                pictureItem.type = 3;
                                pictureItem.path = p;
                                pictureItem.modifiedTime = new File(p).lastModified();
                                if (previousSelection != null && previousSelection.type == 3 && TextUtils.equals(previousSelection.path, p)) {
                                    pictureItem.selected = true;
                                    this.selectedPicture = previousSelection;
                                }
                                localList.add(pictureItem);
                            }
                        }
                    }
                }
            }
            // Sorts newest first. The long difference is clamped to -1, 0 or 1 before the int
            // cast, because casting a raw millisecond difference could overflow and flip the sign.
            Collections.sort(localList, new Comparator<PictureItem>() {
                @Override
                public int compare(PictureItem o1, PictureItem o2) {
                    if (o1.type == 0 || o2.type == 0) {
                        return 1;
                    }
                    return (int) Math.max(Math.min(o2.modifiedTime - o1.modifiedTime, 1), -1);
                }
            });
            int item = 0;
            int idx = 0;
            // Keeps at most the ten newest files; with 25 matches, items 0 to 9 are copied and the
            // rest are dropped.
            while (item < localList.size() && idx < 10) {
                list.add(localList.get(item));
                item++;
                idx++;
            }
            localList.clear();
            // The add entry goes in at index 0 after the cap, so a LOCAL list has the add entry
            // first and at most eleven items.
            PictureItem addEntry = new PictureItem();
            addEntry.type = 0;
            list.add(0, addEntry);
        }
        this.loadedPictures = list;
    }

    private void initViews() {
        this.recyclerView = new RecyclerView(this.context);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        this.progressBar = new ProgressBar(this.context);
        this.progressBar.setVisibility(View.GONE);
        addView(this.recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams lp = new LayoutParams(dpToPx(20), dpToPx(20));
        // Centers the 20dp progress bar over the list.
        lp.gravity = Gravity.CENTER;
        addView(this.progressBar, lp);
    }

    private void refreshAdapter() {
        // The first call creates the adapter, which reads pictures live. Later calls only notify
        // it, since the same list object is reused.
        if (this.adapter == null) {
            PictureAdapter pictureAdapter = new PictureAdapter();
            this.adapter = pictureAdapter;
            this.recyclerView.setAdapter(pictureAdapter);
            return;
        }
        this.adapter.notifyDataSetChanged();
    }

    public PictureItem getSelectPicture() {
        return this.selectedPicture;
    }

    private void onItemSelected(int type, int pos) {
    }

    /**
     * A non-null crop becomes a new selected type-4 item, placed just after the first entry; in
     * LOCAL mode that first entry is the add entry.
     */
    public void showCropDialog(String sourcePath) {
        final PictureCropDialog pictureCropDialog = new PictureCropDialog(this.context);
        pictureCropDialog.setSourcePath(sourcePath);
        pictureCropDialog.setCropListener(new PictureCropDialog.OnCropListener() {
            @Override
            public void onCropped(Bitmap bitmap) {
                if (bitmap != null) {
                    PicturesShowView.this.clearSelection(true);
                    PictureItem item = new PictureItem();
                    item.type = 4;
                    item.selected = true;
                    item.bitmap = bitmap;
                    // The insert position is 1 when the list has any item, otherwise 0.
                    int i = 0;
                    if (PicturesShowView.this.pictures.size() > 0) {
                        i = 1;
                    }
                    // With more than ten items the last one is removed first. For example, eleven
                    // items (add entry plus ten pictures) drop to ten, the removal is reported at
                    // the old last index 10, and the insert brings the count back to eleven.
                    if (PicturesShowView.this.pictures.size() > 10) {
                        PicturesShowView.this.pictures.remove(PicturesShowView.this.pictures.size() - 1);
                        if (PicturesShowView.this.adapter != null) {
                            PicturesShowView.this.adapter.notifyItemRemoved(PicturesShowView.this.pictures.size());
                        }
                    }
                    PicturesShowView.this.pictures.add(i, item);
                    if (PicturesShowView.this.adapter != null) {
                        PicturesShowView.this.adapter.notifyItemInserted(i);
                    }
                    // clearSelection(true) above unmarks the other items once the adapter exists,
                    // so the new crop is then the only selection.
                    PicturesShowView.this.selectedPicture = item;
                    if (PicturesShowView.this.listener != null) {
                        PicturesShowView.this.listener.onPictureSelected(PicturesShowView.this, item);
                    }
                } else {
                    ToastUtils.show(StringIds.durec_fail_add_background_image);
                }
            }
        });
        pictureCropDialog.show();
    }

    /**
     * path and time are used only in RECOMMENDED mode to build the blurred video-frame item; the
     * list build and frame decoding run off the UI thread and only the list swap and adapter
     * refresh return to it.
     */
    public void reloadPictures(final String path, final long time, final PictureItem previousSelection) {
        // The spinner is hidden again only in the UI-thread step below.
        this.progressBar.setVisibility(View.VISIBLE);
        ThreadHelper.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                PicturesShowView.this.buildPictureList(previousSelection);
                final ArrayList<PictureItem> newPictures = PicturesShowView.this.loadedPictures;
                // mode is read again here, after the list build, to decide whether to add the
                // frame item.
                if (PicturesShowView.this.mode == Mode.RECOMMENDED) {
                    Bitmap bitmap = PicturesShowView.this.createBlurredBitmap(path, time);
                    if (bitmap != null) {
                        PictureItem pictureItem = new PictureItem();
                        pictureItem.type = 1;
                        pictureItem.bitmap = bitmap;
                        // A previous type-1 selection marks the new frame item, since one build
                        // makes at most one such item. selectedPicture keeps the passed object,
                        // not the new item.
                        if (previousSelection != null && previousSelection.type == 1) {
                            pictureItem.selected = true;
                            PicturesShowView.this.selectedPicture = previousSelection;
                        }
                        // The frame item goes first, ahead of the ten drawables.
                        newPictures.add(0, pictureItem);
                    }
                }
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PicturesShowView.this.progressBar.setVisibility(View.GONE);
                        // The contents are replaced in place, so the adapter, which holds no copy,
                        // sees the new list.
                        PicturesShowView.this.pictures.clear();
                        PicturesShowView.this.pictures.addAll(newPictures);
                        PicturesShowView.this.refreshAdapter();
                    }
                });
            }
        });
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public void clearSelection(boolean triggerUpdate) {
        // Does nothing until the first reload has created the adapter. Passing false for
        // triggerUpdate lets a caller clear the flags and redraw once itself, as selectAt does.
        if (this.pictures != null && this.adapter != null) {
            Iterator<PictureItem> it = this.pictures.iterator();
            while (it.hasNext()) {
                it.next().selected = false;
            }
            this.selectedPicture = null;
            if (triggerUpdate) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private class PictureAdapter extends RecyclerView.Adapter {
        private PictureAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PictureViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds.durec_video_edit_pictures_recycler_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PictureViewHolder) holder).bind(PicturesShowView.this.pictures.get(position));
        }

        @Override
        public int getItemCount() {
            return PicturesShowView.this.pictures.size();
        }

        /**
         * Ids equal positions, so an item's id changes when items before it are inserted or
         * removed.
         */
        @Override
        public long getItemId(int position) {
            return (long) position;
        }
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {
        private View addIcon;
        private View container;
        private PictureItem item;
        private ImageView pictureView;
        private ImageView selectIcon;

        PictureViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(ViewIds.recommended_picture_container);
            this.addIcon = itemView.findViewById(ViewIds.add_icon);
            this.pictureView = (ImageView) itemView.findViewById(ViewIds.recommended_picture);
            this.selectIcon = (ImageView) itemView.findViewById(ViewIds.select_icon);
            // A tap on the add entry opens the picker. Any other tap toggles that item, tells the
            // listener, redraws every row so only one check mark shows, and scrolls the tapped row
            // into view.
            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is no longer bound to an adapter position, so the
                    // click is ignored.
                    if (position != RecyclerView.NO_POSITION && item != null) {
                        if (item.type == 0) {
                            openGalleryPicker();
                        } else {
                            if (!item.selected) {
                                selectAt(position);
                                if (PicturesShowView.this.listener != null) {
                                    PicturesShowView.this.listener.onPictureSelected(PicturesShowView.this, item);
                                }
                            } else {
                                deselectItem();
                                if (PicturesShowView.this.listener != null) {
                                    PicturesShowView.this.listener.onSelectionCleared(PicturesShowView.this);
                                }
                            }
                            PicturesShowView.this.adapter.notifyDataSetChanged();
                            PicturesShowView.this.recyclerView.scrollToPosition(position);
                        }
                        PicturesShowView.this.onItemSelected(item.type, position);
                    }
                }

                // Clears every flag without redrawing, then marks this row; the click handler does
                // the redraw.
                private void selectAt(int position) {
                    PicturesShowView.this.clearSelection(false);
                    item.selected = true;
                    PicturesShowView.this.selectedPicture = PicturesShowView.this.pictures.get(position);
                }

                private void deselectItem() {
                    item.selected = false;
                    PicturesShowView.this.selectedPicture = null;
                }

                // Starts a picker for one item with preview, GIFs and camera turned off, using
                // request code 1000. The hosting context must be an Activity, or the cast throws
                // ClassCastException.
                private void openGalleryPicker() {
                    MediaPicker.MediaPickerBuilder builder = MediaPicker.newBuilder();
                    builder.setPreviewEnabled(false);
                    builder.setDataType(2);
                    builder.setShowGif(false);
                    builder.setShowCamera(false);
                    builder.setMaxCount(1);
                    builder.start((Activity) PicturesShowView.this.getContext(), 1000);
                }
            });
        }

        /**
         * The add entry shows only the add icon; every other type shows the picture and the select
         * icon.
         */
        private void updateIconVisibility(int type) {
            this.addIcon.setVisibility(type == 0 ? View.VISIBLE : GONE);
            this.pictureView.setVisibility(type == 0 ? GONE : View.VISIBLE);
            this.selectIcon.setVisibility(type == 0 ? GONE : View.VISIBLE);
        }

        /**
         * Picks the image source by type: a bitmap for frame and cropped items, a drawable
         * resource for bundled ones, and Glide by path for local files. The add entry sets no
         * image, since its picture view is hidden.
         */
        void bind(PictureItem item) {
            this.item = item;
            updateIconVisibility(item.type);
            if (item.type == 1) {
                this.pictureView.setImageBitmap(item.bitmap);
            } else if (item.type == 2) {
                this.pictureView.setImageResource(item.resId);
            } else if (item.type == 3) {
                Glide.with(PicturesShowView.this.getContext()).load(item.path).into(this.pictureView);
            } else if (item.type == 4) {
                this.pictureView.setImageBitmap(item.bitmap);
            }
            // setSelected lets the select icon's drawable state show or hide the check.
            this.selectIcon.setSelected(item.selected);
        }
    }
}
