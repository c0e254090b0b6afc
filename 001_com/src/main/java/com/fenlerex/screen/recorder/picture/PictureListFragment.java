/*
 * Shows the device's screenshots, edited pictures and GIFs in a three-column grid with a header
 * row whose popup filters by type, and lets the user multi-select entries to share, delete or
 * stitch. loadImages queries media on a background thread, then on the main thread fills
 * allImages, rebuilds the per-type counts in categories and calls filterByType. filterByType
 * builds displayedImages, a header placeholder at index 0 followed by the matching entries with
 * the largest create time first, and hands it to PictureAdapter through notifyAdapter.
 * selectedImages keeps the selection in tap order; each ImageInfo's selected flag and its index in
 * that list drive the order badge and the button states. Local broadcasts add or remove single
 * images, clear the selection, or reload once storage permission is granted.
 */
package com.fenlerex.screen.recorder.picture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.fenlerex.screen.recorder.andpermission.PermissionChecker;
import com.fenlerex.screen.recorder.andpermission.StoragePermissions;
import com.fenlerex.screen.recorder.base.BaseFragment;
import com.fenlerex.screen.recorder.picture.picker.MediaPreview;
import com.fenlerex.screen.recorder.provider.entity.ImageInfo;
import com.fenlerex.screen.recorder.provider.entity.MediaEntity;
import com.fenlerex.screen.recorder.ui.DuEmptyView;
import com.fenlerex.screen.recorder.ui.NoPermissionView;
import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.utils.TimeFormatUtil;

import app.core.AppContextHolder;
import app.core.AppNavigator;
import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.ImageInfoMapper;
import app.core.MediaStoreQuery;
import app.core.PermissionRequester;
import app.core.ResourceIds;
import app.core.ShareHelper;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created in initViews; it gets its adapter only on the first notifyAdapter run, so a null
     * adapter means no load has finished yet.
     */
    private RecyclerView recyclerView;
    /**
     * Enabled-looking state is set through setSelected in refreshSelectionUi: share and delete
     * need one selection, stitch needs two.
     */
    private TextView shareButton, deleteButton, stitchButton;
    private View loadingView;
    /**
     * Inflated lazily from a ViewStub, so it stays null until the list first becomes header-only.
     */
    private DuEmptyView emptyView;
    private NoPermissionView noPermissionView;

    /**
     * Null until notifyAdapter first runs; addNewImage and SpanSizeProvider both check for that.
     */
    private PictureAdapter adapter;

    /**
     * Every image from the last media scan, plus images added later by broadcast; categories and
     * filters are derived from this list.
     */
    private ArrayList<ImageInfo> allImages = new ArrayList<>();
    /**
     * Index 0 always holds a blank header placeholder after filterByType, so adapter positions
     * equal list indexes and a size of 1 means no pictures match.
     */
    private ArrayList<ImageInfo> displayedImages = new ArrayList<>();
    /**
     * Kept in the order the user tapped; an entry's index plus one is the badge number shown on
     * its tile, and stitching takes the first ten in this order.
     */
    private final ArrayList<ImageInfo> selectedImages = new ArrayList<>();
    /**
     * Rebuilt as exactly four entries in the order ALL, ORIGIN, EDIT, GIF; popup positions index
     * straight into it.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<>();
    /**
     * Current filter; it is reused by loadImages so a reload keeps the chosen type.
     */
    private ImageInfo.Type filterType = ImageInfo.Type.ALL;

    /**
     * Pixel sizes computed once by initItemSize, before any view holder is created, since
     * ImageViewHolder reads them in its constructor.
     */
    private int itemWidth, itemHeight, itemMargin;
    private LayoutInflater inflater;
    private View rootView;

    /**
     * Shows exactly one of loading, list, empty notice or permission prompt; HALF_EMPTY keeps the
     * list visible so the header and its filter popup stay usable while the empty notice is shown
     * below it.
     */
    private void updateViewState(UIState state) {
        loadingView.setVisibility(state == UIState.LOADING ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(state == UIState.NORMAL || state == UIState.HALF_EMPTY ? View.VISIBLE : View.GONE);

        boolean showEmpty = state == UIState.HALF_EMPTY;
        showEmptyView(showEmpty);

        boolean showNoPermission = state == UIState.NO_PERMISSION;
        showNoPermissionView(showNoPermission);
    }

    /**
     * The stub can be inflated only once, so the first show inflates it and sets its icon, and
     * later calls toggle visibility; the message is refreshed on each show because the filter may
     * have changed.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            if (emptyView == null) {
                ViewStub stub = rootView.findViewById(ViewIds.durec_empty_view);
                emptyView = (DuEmptyView) stub.inflate();
                emptyView.setIcon(DrawableIds.durec_no_screenshots);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (filterType == ImageInfo.Type.EDIT) {
                emptyView.setMessage(StringIds.durec_picture_list_edit_empty);
            } else {
                emptyView.setMessage(StringIds.durec_picture_list_empty);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the stub on the first call even when hiding, because updateViewState calls this on
     * every state change. If permission is already held the button sends the granted broadcast,
     * which this fragment's receiver turns into loadImages; otherwise it asks for storage
     * permission.
     */
    private void showNoPermissionView(boolean show) {
        if (noPermissionView == null) {
            ViewStub stub = rootView.findViewById(ViewIds.durec_picture_no_permission_view);
            noPermissionView = (NoPermissionView) stub.inflate();
            noPermissionView.setButtonClickListener(v -> {
                if (PermissionChecker.hasPermissions(getContext(), StoragePermissions.STORAGE)) {
                    PermissionRequester.sendStoragePermissionGrantedBroadcast(getContext());
                } else {
                    PermissionRequester.requestPermissions(getContext(),
                            null, "local_picture", StoragePermissions.STORAGE);
                }
            });
        }
        noPermissionView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            if (selectedImages.size() > 0) {
                shareSelectedImages();
            } else {
                Toast.makeText(getContext(), getString(StringIds.durec_picture_share_enable), Toast.LENGTH_SHORT).show();
            }
        } else if (v == deleteButton) {
            if (selectedImages.size() > 0) {
                deleteSelectedImages();
            } else {
                Toast.makeText(getContext(), getString(StringIds.durec_picture_share_enable), Toast.LENGTH_SHORT).show();
            }
        } else if (v == stitchButton) {
            if (selectedImages.size() > 1) {
                if (!hasSelectedGif()) {
                    stitchSelectedImages();
                    return;
                }
                ToastUtils.show(StringIds.durec_cannot_stitch_gifs);
            } else {
                Toast.makeText(getContext(), getString(StringIds.durec_picture_stitch_enable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes at most the first ten selected images in tap order, keeping only files that still
     * exist; for example twelve selections with one missing file among the first ten yield nine
     * paths. If none exist the whole list is reloaded so missing files drop out.
     */
    private void stitchSelectedImages() {
        ArrayList<String> paths = new ArrayList<>();
        // Caps the count at ten, the same limit updateStitchText shows on the button.
        int maxImages = selectedImages.size() < 10 ? selectedImages.size() : 10;
        synchronized (selectedImages) {
            for (int i = 0; i < maxImages; i++) {
                ImageInfo imageInfo = selectedImages.get(i);
                if (FileUtils.isFileExists(imageInfo.getPath())) {
                    paths.add(imageInfo.getPath());
                }
            }
        }
        if (paths.size() > 0) {
            PictureCompositionActivity.start(getContext(), paths, "pictureList");
        } else {
            Toast.makeText(getContext(), getString(StringIds.durec_picture_not_found), Toast.LENGTH_SHORT).show();
            resetAndReload();
        }
        onStitchRequested();
    }

    /**
     * Collects paths of selected files that still exist. The single or multi share flow is chosen
     * only by the first selected entry: if it exists and its path contains ".gif" after position
     * 0, multi share is used. If no file exists the list is reloaded.
     */
    private void shareSelectedImages() {
        boolean isGif = false;
        ArrayList<String> paths = new ArrayList<>();
        synchronized (selectedImages) {
            for (int i = 0; i < selectedImages.size(); i++) {
                String path = selectedImages.get(i).getPath();
                if (FileUtils.isFileExists(path)) {
                    paths.add(path);
                    if (i == 0) {
                        if (path.indexOf(".gif") > 0) {
                            isGif = true;
                        }
                    }
                }
            }
        }

        if (paths.size() > 0) {
            if (isGif) {
                AppNavigator.startMultiShare(getContext(), paths, new ShareHelper.ShareCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onShared(String which, String shareType, String bizName) {
                        // Builds a tag such as "local_x" or "local_x_y" from the chosen share
                        // target and optional share type, then clears the selection after a
                        // completed share.
                        String extra = "local_" + which + (TextUtils.isEmpty(shareType) ? "" : "_" + shareType);
                        onSharedPath(extra);
                        clearSelection();
                    }
                });
            } else {
                AppNavigator.startSingleShare(getContext(), paths, new ShareHelper.ShareCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onShared(String which, String shareType, String bizName) {
                        String extra = "local_" + which + (TextUtils.isEmpty(shareType) ? "" : "_" + shareType);
                        onSharedPath(extra);
                        clearSelection();
                    }
                });
            }
        } else {
            Toast.makeText(getContext(), getString(StringIds.durec_picture_not_found), Toast.LENGTH_SHORT).show();
            resetAndReload();
        }
    }

    /**
     * Passes only the paths whose files still exist to the delete dialog; the callbacks report the
     * dialog's outcome back to this fragment.
     */
    private void deleteSelectedImages() {
        ArrayList<String> paths = new ArrayList<>();
        synchronized (selectedImages) {
            for (ImageInfo imageInfo : selectedImages) {
                if (FileUtils.isFileExists(imageInfo.getPath())) {
                    paths.add(imageInfo.getPath());
                }
            }
        }
        AppNavigator.showDeleteImagesDialog(getHostActivity(), paths, new ImageDeleter.DeleteCallback() {
            @Override
            public void onDeleteSucceeded() {
                handleDeleteSucceeded();
            }

            @Override
            public void onDeleteFailed() {
                handleDeleteFailed();
            }
        });
        onDeleteRequested();
    }

    /**
     * Checks the type, not the extension, and ignores entries with an empty path.
     */
    private boolean hasSelectedGif() {
        for (ImageInfo imageInfo : selectedImages) {
            if (!TextUtils.isEmpty(imageInfo.getPath()) && imageInfo.getType() == ImageInfo.Type.GIF)
                return true;
        }
        return false;
    }

    private void onSharedPath(String extra) {
    }

    private void handleDeleteSucceeded() {
    }

    private void handleDeleteFailed() {
    }

    private void onDeleteRequested() {
    }

    private void onStitchRequested() {
    }

    private void onPreviewOpened() {
    }

    private void onImageSelected() {
    }

    private void onImageDeselected() {
    }

    private void trackFilterClick(String event) {
    }

    /**
     * One row of the filter popup: a type and the number of images of that type in allImages.
     */
    class CategoryItem {
        public ImageInfo.Type type;
        public int count;
    }

    /**
     * Shows displayedImages directly, so position 0 is the header placeholder and every later
     * position is an image tile.
     */
    class PictureAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return displayedImages.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is the header row, which reads categories and filterType rather than its
            // list entry.
            if (getItemViewType(position) == 0) {
                ((HeaderViewHolder) holder).bind();
            } else {
                ImageInfo imageInfo = displayedImages.get(position);
                ((ImageViewHolder) holder).bind(imageInfo);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HeaderViewHolder(inflater.inflate(ResourceIds.durec_list_head_item, parent, false));
            } else {
                return new ImageViewHolder(inflater.inflate(ResourceIds.durec_picture_list_item, parent, false));
            }
        }

        /**
         * Only position 0 is the header (type 0); SpanSizeProvider uses this to make it span all
         * three columns.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * Header row showing the count for the current filter; tapping it toggles a popup listing
         * every category with its count.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            View selectDirButton, dividerView;
            TextView dirNameView;

            ListPopupWindow dirPopup;
            DirAdapter popupAdapter;

            HeaderViewHolder(View itemView) {
                super(itemView);
                selectDirButton = itemView.findViewById(ViewIds.durec_list_select_dir);
                dirNameView = (TextView) itemView.findViewById(ViewIds.durec_list_select_dir_name);
                dividerView = itemView.findViewById(ViewIds.durec_list_divider);
                // The divider is hidden while the popup is closed and shown while it is open; the
                // popup's dismiss listener hides it again.
                dividerView.setAlpha(0);

                selectDirButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Creates the popup on first use, or refreshes its counts, before toggling
                        // it, so an opened popup always shows the current categories.
                        showDirPopup();
                        if (dirPopup.isShowing()) {
                            dirPopup.dismiss();
                        } else {
                            dirPopup.show();
                            dividerView.setAlpha(1);
                        }
                    }
                });
            }

            /**
             * Chooses a singular string for a count of 0 or 1 and a plural one above that, except
             * EDIT, which always uses one string; for example ORIGIN with 3 uses the plural origin
             * string. Types other than these four give an empty label.
             */
            private String buildCountText(ImageInfo.Type type, int count) {
                String countFormatStr = TimeFormatUtil.formatNumberWithDelimiter(count, StringIds.durec_current_language);
                if (type == ImageInfo.Type.ALL) {
                    if (count <= 1) {
                        return getString(StringIds.durec_picture_list_count, countFormatStr);
                    } else {
                        return getString(StringIds.durec_picture_list_counts, countFormatStr);
                    }
                } else if (type == ImageInfo.Type.ORIGIN) {
                    if (count <= 1) {
                        return getString(StringIds.durec_picture_list_origin_count, countFormatStr);
                    } else {
                        return getString(StringIds.durec_picture_list_origin_counts, countFormatStr);
                    }
                } else if (type == ImageInfo.Type.EDIT) {
                    return getString(StringIds.durec_picture_list_edit_counts, countFormatStr);
                } else if (type == ImageInfo.Type.GIF) {
                    if (count <= 1) {
                        return getString(StringIds.durec_common_gif, countFormatStr);
                    } else {
                        return getString(StringIds.durec_common_gifs, countFormatStr);
                    }
                }
                return "";
            }

            /**
             * Anchored to the divider under the header and as wide as the screen; modal, so a
             * touch outside dismisses it.
             */
            private void showDirPopup() {
                if (dirPopup == null) {
                    popupAdapter = new DirAdapter();
                    dirPopup = new ListPopupWindow(getHostActivity());
                    dirPopup.setWidth(ListPopupWindow.MATCH_PARENT);
                    dirPopup.setAnchorView(dividerView);
                    dirPopup.setAdapter(popupAdapter);
                    dirPopup.setModal(true);
                    dirPopup.setBackgroundDrawable(new BitmapDrawable());
                    dirPopup.setDropDownGravity(Gravity.BOTTOM);
                    dirPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Positions match categories because DirAdapter reads that same list,
                            // so position 1 selects ORIGIN.
                            ImageInfo.Type type = categories.get(position).type;
                            // Rebuilds displayedImages for the chosen type and refreshes the grid,
                            // including this header's count.
                            filterByType(type);
                            dirPopup.dismiss();

                            if (type == ImageInfo.Type.ALL) {
                                trackFilterClick("allscr_click");
                            } else if (type == ImageInfo.Type.ORIGIN) {
                                trackFilterClick("originalscr_click");
                            } else if (type == ImageInfo.Type.EDIT) {
                                trackFilterClick("editedscr_click");
                            }
                        }
                    });
                    dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            dividerView.setAlpha(0);
                        }
                    });
                } else {
                    popupAdapter.notifyDataSetChanged();
                }
            }

            void bind() {
                // Stays 0 when categories is still empty, for example before the first load
                // finishes.
                int countNum = 0;
                for (CategoryItem categoryItem : categories) {
                    if (categoryItem.type == filterType) {
                        countNum = categoryItem.count;
                        break;
                    }
                }
                dirNameView.setText(buildCountText(filterType, countNum));
            }

            class DirAdapter extends BaseAdapter {
                @Override
                public int getCount() {
                    return categories.size();
                }

                @Override
                public CategoryItem getItem(int position) {
                    return categories.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Uses the identity hash of the CategoryItem, which changes whenever
                    // rebuildCategories creates new items.
                    return categories.get(position).hashCode();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    DirItemHolder itemHolder;
                    // Reuses the recycled row and its holder stored in the tag; inflates a new one
                    // only when there is nothing to recycle.
                    if (convertView == null) {
                        convertView = inflater.inflate(ResourceIds.durec_picture_list_title_list_item, parent, false);
                        itemHolder = new DirItemHolder(convertView);
                        convertView.setTag(itemHolder);
                    } else {
                        itemHolder = (DirItemHolder) convertView.getTag();
                    }
                    itemHolder.bind(categories.get(position));
                    return convertView;
                }

                private class DirItemHolder {
                    TextView countView;

                    DirItemHolder(View convertView) {
                        countView = (TextView) convertView.findViewById(ViewIds.durec_head_item_count);
                    }

                    void bind(CategoryItem categoryItem) {
                        countView.setText(buildCountText(categoryItem.type, categoryItem.count));
                    }
                }
            }
        }

        /**
         * Image tile; the tick toggles selection and the picture opens a preview of every
         * displayed image.
         */
        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            View gifMark, tickView;
            TextView orderView;

            ImageViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(ViewIds.durec_picture_list_image);
                // Forces the computed tile size so every column has the same width and the aspect
                // set by initItemSize.
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
                imageView.setLayoutParams(params);

                orderView = (TextView) itemView.findViewById(ViewIds.durec_picture_list_order);
                tickView = itemView.findViewById(ViewIds.durec_picture_list_tick);
                gifMark = itemView.findViewById(ViewIds.durec_gif_mark);

                tickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's current adapter position at tap time; NO_POSITION
                        // means the holder is being removed, so nothing is toggled.
                        int position = ImageViewHolder.this.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            ImageInfo imageInfo = displayedImages.get(position);
                            if (imageInfo.isSelected()) {
                                deselect(imageInfo);
                                onImageDeselected();
                            } else {
                                select(imageInfo);
                                onImageSelected();
                            }
                        }
                        // Refreshes the buttons and every tile, not just this one, because
                        // deselecting shifts the order numbers of later selections; for example
                        // with A, B, C selected as 1, 2, 3, deselecting B makes C show 2.
                        refreshSelectionUi();
                        notifyDataSetChanged();
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = ImageViewHolder.this.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // Builds the preview list from all displayed entries with a non-empty
                            // path.
                            ArrayList<String> paths = new ArrayList<>();
                            for (ImageInfo imageInfo : displayedImages) {
                                if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getPath())) {
                                    paths.add(imageInfo.getPath());
                                }
                            }

                            if (paths.size() > 0) {
                                MediaPreview.MediaPreviewBuilder builder = MediaPreview.newBuilder();
                                builder.setPreviewPaths(paths);
                                // Subtracts one because adapter position 0 is the header, so
                                // tapping the first tile at position 1 opens preview item 0.
                                builder.setCurrentItem(position > 0 ? position - 1 : 0);
                                builder.start(getHostActivity());

                                onPreviewOpened();
                            }
                        }
                    }
                });
            }

            private void select(ImageInfo imageInfo) {
                imageInfo.setSelected(true);
                selectedImages.add(imageInfo);
            }

            /**
             * Clears the flag, then removes the first list entry equal to it, so a match by equals
             * is removed even if it is a different instance.
             */
            private void deselect(ImageInfo imageInfo) {
                imageInfo.setSelected(false);
                ImageInfo deselectItem = null;
                for (ImageInfo item : selectedImages) {
                    if (item.equals(imageInfo)) {
                        deselectItem = item;
                        break;
                    }
                }
                if (deselectItem != null) {
                    selectedImages.remove(deselectItem);
                }
            }

            void bind(ImageInfo imageInfo) {
                if (isAdded()) {
                    // Skipped once the fragment is detached, because Glide is bound to the
                    // fragment's context.
                    Glide.with(getContext())
                            .asBitmap()
                            .load(imageInfo.getPath())
                            .signature(new ObjectKey(String.valueOf(imageInfo.getCreateTime())))
                            .centerCrop()
                            .placeholder(DrawableIds.durec_picker_image_placeholder)
                            .error(DrawableIds.durec_picker_image_placeholder)
                            .into(imageView);
                }

                if (imageInfo.isSelected()) {
                    // The badge number is the entry's index in selectedImages plus one; a flagged
                    // entry missing from that list has its flag cleared here and shows no badge.
                    int order = selectedImages.indexOf(imageInfo);
                    if (order == -1) {
                        orderView.setSelected(false);
                        orderView.setText("");
                        imageInfo.setSelected(false);
                    } else {
                        orderView.setSelected(true);
                        orderView.setText(String.valueOf(1 + order));
                    }
                } else {
                    orderView.setSelected(false);
                    orderView.setText("");
                }

                // GIF type imageInfo
                gifMark.setVisibility(imageInfo.getType() == ImageInfo.Type.GIF ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Splits one margin width between neighbouring tiles so every gap equals the margin; the
     * header at position 0 gets no offsets.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int margin;
        private int spanCount;
        private int step;
        private int topRows = 4;

        SpacingDecoration(int margin, int spanCount) {
            this.margin = margin;
            this.spanCount = spanCount;
            // With margin 12 and 3 spans, step is 4, so columns 0, 1, 2 get left/right offsets of
            // 12/4, 8/8 and 4/12, and each inner gap is 4 + 8 = 12.
            this.step = margin / spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = layoutParams.getViewLayoutPosition();

            int spanIndex;
            int spanSize;
            if (layoutParams instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) layoutParams;
                spanSize = lp.getSpanSize();
                spanIndex = lp.getSpanIndex();
            } else {
                spanSize = 1;
                spanIndex = 0;
            }

            // Leaves the offsets at zero for the header and for span data that does not fit the
            // grid.
            if (spanSize < 1 || spanIndex < 0 || spanSize > spanCount || position == 0) {
                return;
            }
            outRect.left = margin - step * spanIndex;
            outRect.right = step + step * (spanIndex + spanSize - 1);
            // Positions 1 to 3 are the first image row after the header, so only they get a top
            // margin; later rows are spaced by the bottom margin of the row above.
            if (position < topRows) {
                outRect.top = margin;
            }
            outRect.bottom = margin;
        }
    }

    class SpanSizeProvider extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // Treats every position as full width until an adapter exists.
            if (adapter == null) {
                return 3;
            }
            return adapter.getItemViewType(position) == 0 ? 3 : 1;
        }
    }

    /**
     * Registers for the local broadcasts here and unregisters in onDestroy, so updates arrive for
     * the whole fragment lifetime, even while its view is not shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenlerex.screen.recorder.action.CLEAR_BTN_STATE");
        filter.addAction("com.fenlerex.screen.recorder.action.ADD_NEW_IMAGE");
        filter.addAction("com.fenlerex.screen.recorder.action.REMOVE_IMAGE");
        filter.addAction("action_storage_permission_granted");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts while detached, since the handlers touch views and resources.
            if (!isAdded()) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.fenlerex.screen.recorder.action.CLEAR_BTN_STATE")) {
                clearSelection();

            } else if (TextUtils.equals(action, "com.fenlerex.screen.recorder.action.ADD_NEW_IMAGE")) {
                String path = intent.getStringExtra("key_image_path");
                // Empty paths are skipped; removal below is attempted for any path and only
                // changes lists when an entry matches.
                if (!TextUtils.isEmpty(path)) {
                    addNewImage(path);
                }

            } else if (TextUtils.equals(action, "com.fenlerex.screen.recorder.action.REMOVE_IMAGE")) {
                String path = intent.getStringExtra("key_image_path");
                removeImage(path);

            } else if (TextUtils.equals(action, "action_storage_permission_granted")) {
                onStoragePermissionGranted();
            }
        }
    };

    private void onStoragePermissionGranted() {
        RecorderLog.logInfo("PictureListFragment", "dypm storagePermissionGranted");
        loadImages();
    }

    /**
     * Posted to the main thread because callers may run elsewhere; the button states depend only
     * on the selection size.
     */
    private void refreshSelectionUi() {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                shareButton.setSelected(selectedImages.size() > 0);
                deleteButton.setSelected(selectedImages.size() > 0);
                stitchButton.setSelected(selectedImages.size() > 1);
                updateStitchText();
            }
        });
    }

    /**
     * Keeps, in their tap order, only the selected entries that still equal some image in the
     * freshly loaded allImages; for example with A, B selected and B no longer on disk, only A
     * remains.
     */
    private void syncSelectedWithAll() {
        ArrayList<ImageInfo> remain = new ArrayList<>();
        for (ImageInfo selected : selectedImages) {
            for (ImageInfo imageInfo : allImages) {
                if (selected.equals(imageInfo)) {
                    remain.add(selected);
                    break;
                }
            }
        }
        selectedImages.clear();
        selectedImages.addAll(remain);
    }

    private void updateStitchText() {
        // Caps the shown count at 10; with 12 selected the button shows 10 of 10, matching the
        // limit in stitchSelectedImages.
        String countText = selectedImages.size() < 10 ? String.valueOf(selectedImages.size()) : String.valueOf(10);
        stitchButton.setText(getString(StringIds.durec_picture_list_stitch, countText, String.valueOf(10)));
    }
    
    /**
     * Runs only after the first load has created the adapter. On a background thread it first
     * posts removal of any existing entry with the same GIF path, then builds the media entry; the
     * insertion itself is posted to the main thread, where the lists are changed.
     */
    private void addNewImage(final String path) {
        if (adapter != null && recyclerView != null) {
            ThreadHelper.runInBackground(new Runnable() {
                @Override
                public void run() {
                    replaceGifEntry(path);
                    MediaEntity entity = MediaStoreQuery.createMediaItem(getContext(), new File(path));
                    if (entity == null) {
                        return;
                    }
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            ImageInfo imageInfo = ImageInfoMapper.toImageInfo(entity);
                            allImages.add(imageInfo);
                            // Counts are updated even when the new image is outside the current
                            // filter, so the header and popup stay right.
                            rebuildCategories();

                            if (filterType != ImageInfo.Type.ALL && filterType != imageInfo.getType()) {
                                return;
                            }
                            // Recreates the header placeholder if the list was empty, so index 1
                            // is valid for the insert.
                            if (displayedImages.size() == 0) {
                                displayedImages.add(0, new ImageInfo());
                            }
                            // Places the new image first under the header without re-sorting;
                            // notifying position 0 as well refreshes the header count.
                            displayedImages.add(1, imageInfo);
                            adapter.notifyItemChanged(0);
                            adapter.notifyItemInserted(1);

                            updateViewState(UIState.NORMAL);
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
            });
        }
    }

    /**
     * Removes the first entry whose path matches from all three lists and recounts the categories;
     * the buttons and grid are refreshed even when nothing matched.
     */
    private void removeImage(String path) {
        ImageInfo deleteImageInfo = null;
        for (ImageInfo imageInfo : allImages) {
            if (TextUtils.equals(path, imageInfo.getPath())) {
                deleteImageInfo = imageInfo;
                break;
            }
        }
        if (deleteImageInfo != null) {
            selectedImages.remove(deleteImageInfo);
            displayedImages.remove(deleteImageInfo);
            allImages.remove(deleteImageInfo);
            rebuildCategories();
        }

        refreshSelectionUi();
        notifyAdapter();
    }

    /**
     * Fits three tiles and four margins into the screen width; for example width 1080 and margin
     * 12 give (1080 - 48) / 3 = 344, and a 100 by 75 image dimension pair gives height 344 * 75 /
     * 100 = 258.
     */
    private void initItemSize() {
        int screenWidth = DeviceUtils.getScreenWidth(AppContextHolder.getContext());
        int imageWidth = getResources().getDimensionPixelSize(DimenRes.durec_picture_list_image_width);
        int imageHeight = getResources().getDimensionPixelSize(DimenRes.durec_picture_list_image_height);
        itemMargin = getResources().getDimensionPixelSize(DimenRes.durec_picture_list_image_margin);
        itemWidth = (screenWidth - itemMargin * 4) / 3;
        itemHeight = itemWidth * imageHeight / imageWidth;
    }

    /**
     * The first call creates and attaches the adapter; later calls refresh it. A list holding only
     * the header placeholder shows the empty state, anything else the normal list.
     */
    private void notifyAdapter() {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (adapter == null) {
                    adapter = new PictureAdapter();
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                if (displayedImages.size() == 1) {
                    updateViewState(UIState.HALF_EMPTY);
                } else {
                    updateViewState(UIState.NORMAL);
                }
            }
        });
    }

    /**
     * Clears the flag on displayed entries that are in the selection, then empties the selection
     * and refreshes buttons and grid.
     */
    private void clearSelection() {
        if (displayedImages == null || selectedImages == null) {
            return;
        }
        for (ImageInfo imageInfo : displayedImages) {
            for (ImageInfo selectItem : selectedImages) {
                if (imageInfo.equals(selectItem)) {
                    imageInfo.setSelected(false);
                    break;
                }
            }
        }
        selectedImages.clear();
        refreshSelectionUi();
        notifyAdapter();
    }

    /**
     * Sets the inflater and the three action buttons, then sizes tiles before the grid's spacing
     * decoration reads itemMargin; the early refreshSelectionUi sets the buttons' initial state
     * and stitch text.
     */
    private void initViews() {
        inflater = LayoutInflater.from(getContext());

        shareButton = (TextView) rootView.findViewById(ViewIds.durec_picture_list_share);
        shareButton.setOnClickListener(this);
        deleteButton = (TextView) rootView.findViewById(ViewIds.durec_picture_list_delete);
        deleteButton.setOnClickListener(this);
        stitchButton = (TextView) rootView.findViewById(ViewIds.durec_picture_list_stitch);
        stitchButton.setOnClickListener(this);
        refreshSelectionUi();

        loadingView = rootView.findViewById(ViewIds.durec_loading_vew);

        initItemSize();
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.durec_picture_list_recycle_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new SpanSizeProvider());
        recyclerView.setLayoutManager(layoutManager);
        // No item animator, so the frequent notifyDataSetChanged calls redraw tiles without
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpacingDecoration(itemMargin, 3));
    }

    /**
     * Drops every list, including the selection, before a fresh scan; used when selected files
     * were found missing.
     */
    private void resetAndReload() {
        allImages.clear();
        displayedImages.clear();
        selectedImages.clear();
        categories.clear();
        loadImages();
    }

    private void loadImages() {
        updateViewState(UIState.LOADING);
        // The query runs on a background thread, and the list rebuild is posted back to the main
        // thread, where the adapter reads the lists.
        ThreadHelper.runInBackground(() -> {
            // Without storage permission the scan is skipped and the permission prompt is shown;
            // its button or a later granted broadcast calls this method again.
            if (!PermissionChecker.hasPermissions(getContext(), StoragePermissions.STORAGE)) {
                ThreadHelper.runOnUiThread(() -> updateViewState(UIState.NO_PERMISSION));
                return;
            }

            List<MediaEntity> entities = MediaStoreQuery.scanAllMedia(getContext());
            ThreadHelper.runOnUiThread(() -> {
                allImages.clear();
                for (MediaEntity entity : entities) {
                    allImages.add(ImageInfoMapper.toImageInfo(entity));
                }

                // Order matters: counts first so the header is right, then the filtered list, then
                // pruning the selection against the new allImages, then the button states.
                rebuildCategories();
                filterByType(filterType);
                syncSelectedWithAll();
                refreshSelectionUi();
            });
        });
    }

    /**
     * Keeps the inflated root across view recreation, so views are set up and images loaded only
     * the first time.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.durec_picture_list, null);
            initViews();
            loadImages();
        }

        // Detaches the cached root from its previous parent, since a view can have only one parent
        // and would fail to attach again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Rebuilds displayedImages from allImages for the given type, with ALL taking every image, and
     * sets the selected flag on entries equal to a selected image.
     */
    private void filterByType(ImageInfo.Type type) {
        displayedImages.clear();
        filterType = type;
        for (ImageInfo imageInfo : allImages) {
            if (type == ImageInfo.Type.ALL) {
                for (ImageInfo item : selectedImages) {
                    if (imageInfo.equals(item)) {
                        imageInfo.setSelected(true);
                        break;
                    }
                }
                displayedImages.add(imageInfo);
            } else if (imageInfo.getType() == type) {
                for (ImageInfo item : selectedImages) {
                    if (imageInfo.equals(item)) {
                        imageInfo.setSelected(true);
                        break;
                    }
                }
                displayedImages.add(imageInfo);
            }
        }
        Collections.sort(displayedImages, new Comparator<ImageInfo>() {
            @Override
            public int compare(ImageInfo o1, ImageInfo o2) {
                // Clamps the long difference to -1, 0 or 1 before casting to int, so large
                // differences cannot overflow; the entry with the larger create time comes first.
                return (int) Math.max(Math.min(o2.getCreateTime() - o1.getCreateTime(), 1), -1);
            }
        });

        // Adds the header placeholder after sorting so it stays at index 0.
        displayedImages.add(0, new ImageInfo());
        notifyAdapter();
    }

    /**
     * Recounts ORIGIN, EDIT and GIF from allImages; the ALL count is the sum of those three rather
     * than allImages.size().
     */
    private void rebuildCategories() {
        categories.clear();

        int allCount = 0;
        int screenShotCount = 0;
        int editCount = 0;
        int gifCount = 0;
        for (ImageInfo image : allImages) {
            if (image.getType() == ImageInfo.Type.ORIGIN) {
                screenShotCount++;
            } else if (image.getType() == ImageInfo.Type.EDIT) {
                editCount++;
            } else if (image.getType() == ImageInfo.Type.GIF) {
                gifCount++;
            }
        }
        allCount = screenShotCount + editCount + gifCount;

        CategoryItem allItem = new CategoryItem();
        allItem.type = ImageInfo.Type.ALL;
        allItem.count = allCount;
        categories.add(allItem);

        CategoryItem screenShotItem = new CategoryItem();
        screenShotItem.type = ImageInfo.Type.ORIGIN;
        screenShotItem.count = screenShotCount;
        categories.add(screenShotItem);

        CategoryItem editItem = new CategoryItem();
        editItem.type = ImageInfo.Type.EDIT;
        editItem.count = editCount;
        categories.add(editItem);

        CategoryItem gifItem = new CategoryItem();
        gifItem.type = ImageInfo.Type.GIF;
        gifItem.count = gifCount;
        categories.add(gifItem);
    }

    // Drops an already listed entry with the same GIF path before it is added again.
    private void replaceGifEntry(final String path) {
        // Only .gif paths are checked; other images are added without looking for an existing
        // entry.
        if (!path.endsWith(".gif")) {
            return;
        }

        // Runs on the main thread because the adapter reads these lists there.
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageInfo oldGifDelete = null;
                for (int index = 0; index < allImages.size(); index++) {
                    ImageInfo entry = allImages.get(index);
                    if (TextUtils.equals(path, entry.getPath())) {
                        oldGifDelete = entry;
                        break;
                    }
                }
                if (oldGifDelete == null) {
                    return;
                }
                // Finds the displayed index before removal so notifyItemRemoved reports the
                // position the row had.
                int displayedIndex = -1;
                for (int index = 0; index < displayedImages.size(); index++) {
                    ImageInfo entry = displayedImages.get(index);
                    if (TextUtils.equals(path, entry.getPath())) {
                        displayedIndex = index;
                        break;
                    }
                }

                allImages.remove(oldGifDelete);
                displayedImages.remove(oldGifDelete);
                if (displayedIndex != -1) {
                    adapter.notifyItemRemoved(displayedIndex);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Selects which of the loading view, grid, empty notice and permission prompt updateViewState
     * shows.
     */
    private enum UIState {
        LOADING, NORMAL, HALF_EMPTY, NO_PERMISSION
    }
}
