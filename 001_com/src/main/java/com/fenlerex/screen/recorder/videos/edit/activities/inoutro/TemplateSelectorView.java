/*
 * Shows a horizontal strip of intro/outro backgrounds: an add button at index 0, possibly one
 * picked picture right after it, then the supplied templates. The current choice is tracked both
 * in selectedItem and in each item's selected flag, and changes are reported through
 * TemplateSelectionListener, with fromUser telling taps apart from programmatic choices.
 * setTemplateInfoList builds the items and, in a posted runnable, makes an initial choice: the
 * template matching introPath first, then the cover picture, then the first entry once the picker
 * is enabled. Tapping the add button opens MediaPicker for a single picture. openTemplatePicker
 * crops a picture in PartPictureDialog and stores it as the picked item.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.inoutro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlerex.screen.recorder.picture.picker.MediaPicker;

import app.core.AdTemplate;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class TemplateSelectorView extends FrameLayout {


    /**
     * Mode 0 uses picker request code 1000 and enables the crop preview. Any other value uses 1001
     * and no preview.
     */
    private int mode;
    private boolean portrait = true;
    private ArrayList<TemplateItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    private Context context;
    private TemplateItem selectedItem;
    private TemplateSelectionListener selectionListener;
    private Bitmap coverBitmap;
    private String introPath;
    private String outroPath;
    /**
     * Gates the automatic first-entry selection until enablePicker is called.
     */
    private boolean pickerEnabled = false;

    public interface TemplateSelectionListener {

        void onPicked(String path, Bitmap preview, boolean fromUser);

        void onSelected(String path, boolean fromUser);

        void onDeselected();
    }

    /**
     * templateId is filled for templates, path and bitmap for the picked picture, and thumbnailUrl
     * comes from the orientation at build time.
     */
    private static class TemplateItem {
        // 0: add button, 1: template, 2: picked picture
        public int type;
        public String templateId;
        public String thumbnailUrl;
        public String path;
        public Bitmap bitmap;
        public boolean selected = false;
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private View addIcon;
        private ImageView pictureView;
        private ImageView selectIcon;

        private TemplateItem item;

        TemplateViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.recommended_picture_container);
            addIcon = itemView.findViewById(ViewIds.add_icon);
            pictureView = (ImageView) itemView.findViewById(ViewIds.recommended_picture);
            selectIcon = (ImageView) itemView.findViewById(ViewIds.select_icon);

            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // -1 is RecyclerView's no-position value, returned when the holder is not
                    // currently bound to an adapter position.
                    if (position == -1) {
                        return;
                    }

                    if (item == null) {
                        return;
                    }

                    if (item.type == 0) {
                        openPicker();
                    } else {
                        // Re-reads the item at the live adapter position, so the tap acts on the
                        // current list content.
                        item = outerView().items.get(position);

                        // Tapping an unselected row clears all flags and selects only that row,
                        // reporting onPicked or onSelected with fromUser true. Tapping the
                        // selected row clears it and reports onDeselected.
                        if (!item.selected) {
                            selectAt(position);
                            if (item.type == 2) {
                                if (selectionListener != null) {
                                    selectionListener.onPicked(item.path, item.bitmap, true);
                                }
                            } else if (item.type == 1) {
                                if (selectionListener != null) {
                                    selectionListener.onSelected(item.templateId, true);
                                }
                            }
                        } else {
                            deselect();
                            if (selectionListener != null) {
                                selectionListener.onDeselected();
                            }
                        }

                        // A full refresh is needed because clearSelection(false) changed flags on
                        // other rows without notifying the adapter.
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(position);
                        outerView().selectedItem = item;
                    }
                }
            });
        }

        private void selectAt(int position) {
            clearSelection(false);
            item.selected = true;
            selectedItem = outerView().items.get(position);
        }

        /**
         * The add-button row shows only the plus icon. Every other row shows its picture and the
         * selection mark.
         */
        private void updateVisibility(int viewType) {
            addIcon.setVisibility(viewType == 0 ? VISIBLE : GONE);
            pictureView.setVisibility(viewType == 0 ? GONE : VISIBLE);
            selectIcon.setVisibility(viewType == 0 ? GONE : VISIBLE);
        }

        private void openPicker() {
            MediaPicker.MediaPickerBuilder builder = MediaPicker.newBuilder();
            builder.setPreviewEnabled(false);
            builder.setDataType(2);
            builder.setShowGif(false);
            builder.setShowCamera(false);
            builder.setMaxCount(1);
            // The cast requires the view's context to be an Activity, otherwise it throws. The
            // request code depends on mode.
            builder.start((Activity) getContext(), mode == 0 ? 1000 : 1001);
        }

        private void deselect() {
            item.selected = false;
            selectedItem = null;
        }

        /**
         * Templates load their thumbnail URL through Glide, and picked pictures show their bitmap.
         * The selection icon's selected state mirrors the item's flag.
         */
        void bind(TemplateItem item) {
            this.item = item;
            updateVisibility(item.type);

            if (item.type == 1) {
                Glide.with(getContext())
                        .load(item.thumbnailUrl)
                        .into(pictureView);
            } else if (item.type == 2) {
                if (item.bitmap != null) {
                    pictureView.setImageBitmap(item.bitmap);
                }
            }

            selectIcon.setSelected(item.selected);
        }

        final TemplateSelectorView outerView() {
            return TemplateSelectorView.this;
        }
    }

    /**
     * Uses a single view type, so viewType is ignored, and each row's id is simply its position.
     */
    private class TemplateAdapter extends RecyclerView.Adapter {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TemplateViewHolder vh = (TemplateViewHolder) holder;
            vh.bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.durec_video_edit_pictures_recycler_item, parent, false);
            return new TemplateViewHolder(view);
        }
    }

    /**
     * Marks only the first template whose templateId equals introPath and reports it with fromUser
     * false. Other flags are not touched and the adapter is not refreshed here.
     */
    private void selectTemplateByPath() {
        for (TemplateItem item : items) {
            if (!TextUtils.equals(item.templateId, introPath)) {
                continue;
            }

            item.selected = true;

            if (selectionListener != null) {
                selectionListener.onSelected(item.templateId, false);
            }

            selectedItem = item;
            break;
        }
    }

    /**
     * Appends one template entry per info, choosing the vertical or horizontal image by the
     * current orientation, so setOrientation must come first. The add button is then inserted at
     * index 0, shifting the templates up by one.
     */
    private void buildItems(List<AdTemplate> infoList) {

        if (infoList != null) {
            for (AdTemplate info : infoList) {
                TemplateItem item = new TemplateItem();
                item.type = 1;
                item.thumbnailUrl = portrait ? info.vImageUrl : info.hImageUrl;
                item.templateId = info.templateName;

                items.add(item);
            }
        }

        TemplateItem item = new TemplateItem();
        item.type = 0;
        items.add(0, item);
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Requires at least one entry after the add button and the picker to be enabled.
     */
    private boolean canSelectItem() {
        return items.size() > 1 && pickerEnabled;
    }

    private boolean hasCover() {
        // A size of at least 1 means the list has been built, since the add button always exists
        // by then.
        return items.size() >= 1 && !TextUtils.isEmpty(outroPath)
                && coverBitmap != null;
    }

    private boolean hasIntroPath() {
        return items.size() > 1 && !TextUtils.isEmpty(introPath);
    }

    /**
     * The first call attaches the adapter to the RecyclerView, and later calls notify a full
     * change.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new TemplateAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reuses the existing picked slot if there is one. Otherwise it inserts a new slot at index 1,
     * right after the add button, or at 0 on an empty list. For example, [add, t1, t2] becomes
     * [add, picked, t1, t2]. Other items' flags are left to the caller to clear.
     */
    private void addPickedItem(String path, Bitmap bitmap, boolean fromUser) {
        TemplateItem item = null;

        for (TemplateItem i : items) {
            if (i.type == 2) {
                item = i;
                break;
            }
        }

        int addedPosition = items.size() > 0 ? 1 : 0;

        if (item == null) {
            item = new TemplateItem();
            items.add(addedPosition, item);
        }

        item.type = 2;
        item.selected = true;
        item.bitmap = bitmap;
        item.path = path;

        if (adapter != null) {
            adapter.notifyItemInserted(addedPosition);
        }

        selectedItem = item;

        if (selectionListener != null) {
            selectionListener.onPicked(path, bitmap, fromUser);
        }
    }

    /**
     * Index 1 is the first entry after the add button, so at least two items must exist or this
     * throws. If a picked picture sits there, the reported templateId is null.
     */
    public void selectFirstItem() {
        selectedItem = items.get(1);
        selectedItem.selected = true;
        refreshAdapter();

        if(selectionListener != null) {
            selectionListener.onSelected(selectedItem.templateId, false);
        }
    }

    /**
     * Adds the cover as the picked item only when no item already has outroPath as its path, so
     * setting the same cover again does not add a duplicate.
     */
    private void selectCover() {
        boolean exist = false;

        for (TemplateItem item : items) {
            if (TextUtils.equals(item.path, outroPath)) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            addPickedItem(outroPath, coverBitmap, false);
        }
    }

    public TemplateSelectorView(Context context) {
        this(context, null);
    }

    public TemplateSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initRecyclerView();
    }

    /**
     * The dialog loads the picture within maxWidth by maxHeight. A non-null result clears every
     * selection with a refresh and then stores the picture as the picked item with fromUser true.
     * A null result shows an error toast.
     */
    public void openTemplatePicker(final String path, int maxWidth, int maxHeight) {
        PartPictureDialog dialog = new PartPictureDialog(context);
        final boolean horizontal = !portrait;
        final boolean preview = mode == 0;
        dialog.loadPart(path, horizontal, preview, maxWidth, maxHeight);
        dialog.setSelectionListener(new PartPictureDialog.PictureSelectedListener() {
            @Override
            public void onPictureSelected(Bitmap bitmap) {
                if (bitmap != null) {
                    clearSelection(true);
                    addPickedItem(path, bitmap, true);
                } else {
                    ToastUtils.show(StringIds.durec_edit_intro_and_outro_error);
                }
            }
        });

        dialog.show();
    }

    /**
     * Does nothing until refreshAdapter has created the adapter.
     */
    public void clearSelection(boolean updateViews) {
        if (items == null || adapter == null) {
            return;
        }

        for (TemplateItem item : items) {
            item.selected = false;
        }

        selectedItem = null;

        if (updateViews) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnSelectedListener(TemplateSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setOrientation(boolean portrait) {
        this.portrait = portrait;
    }

    public void setTemplateInfoList(List<AdTemplate> infoList) {
        buildItems(infoList);
        // The initial choice runs later through ThreadHelper.post. An introPath match takes
        // precedence over the cover, which takes precedence over the first entry, and the adapter
        // is refreshed afterwards in every case.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (hasIntroPath()) {
                    selectTemplateByPath();
                } else if (hasCover()) {
                    selectCover();
                } else if (canSelectItem()) {
                    selectFirstItem();
                }

                refreshAdapter();
            }
        });
    }

    public void enablePicker() {
        pickerEnabled = true;
        // Only auto-selects when nothing is selected yet.
        if (canSelectItem() && selectedItem == null) {
            selectFirstItem();
        }
    }

    public void setCover(String path, Bitmap cover) {
        outroPath = path;
        coverBitmap = cover;
        // If the list is not built yet this does nothing, and the posted step in
        // setTemplateInfoList picks up the cover later.
        if (hasCover()) {
            selectCover();
        }
    }

    public void setIntroPath(String introPath) {
        this.introPath = introPath;
        // Before any template exists this only stores the path, which the posted step in
        // setTemplateInfoList then uses.
        if (hasIntroPath()) {
            selectTemplateByPath();
            refreshAdapter();
        }
    }
}
