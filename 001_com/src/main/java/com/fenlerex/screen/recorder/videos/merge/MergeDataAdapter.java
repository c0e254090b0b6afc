/*
 * Backs a RecyclerView of clips to merge, where entries of type 1 get an add tile and all others a
 * thumbnail tile. Dragging swaps entries in the shared list but never moves a type 1 entry, and
 * the last position cannot start a drag. Thumbnail taps, confirmed deletes, drag starts and picker
 * results go to an OnItemActionListener. onActionStart fires when a drag ends, a delete dialog
 * opens or the add tile is tapped. The add tile opens a multi-select media picker whose filter,
 * isSizeExceeded, rejects a pick that would push the total size past 0xFFFFFFFF bytes or past the
 * free space.
 */
package com.fenlerex.screen.recorder.videos.merge;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlerex.screen.recorder.picture.newpicker.MediaPickerBuilder;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.utils.TimeFormatUtil;
import com.fenlerex.screen.recorder.videos.merge.tools.DragStateListener;
import com.fenlerex.screen.recorder.videos.merge.tools.ItemDragListener;

import app.core.DrawableIds;
import app.core.MediaClip;
import app.core.ResourceIds;
import app.core.StoragePaths;
import app.core.StringIds;
import app.core.ToastUtils;
import app.core.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergeDataAdapter extends RecyclerView.Adapter implements ItemDragListener {

    /**
     * Callbacks to the host. Every call site checks for a null listener, so with none set the
     * events are dropped.
     */
    public interface OnItemActionListener {
        void onMediaAdded(ArrayList<MediaClip> mediaList);
        void onItemPreview(MergeInfo info);
        void onItemDelete(boolean needJump, MergeInfo info);
        void onItemSelected(MergeInfo info);
        void onActionStart();
    }


    private Context context;
    /**
     * The caller's list, stored as given and reordered in place by drags; indexes in it are
     * adapter positions.
     */
    private ArrayList<MergeInfo> items;
    private OnItemActionListener listener;
    /**
     * The entry drawn with the selected overlay. bind compares it by unique id, while the delete
     * path compares it by reference.
     */
    private MergeInfo selectedItem;

    public MergeDataAdapter(Context context, ArrayList<MergeInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onItemDragEnd(int pos) {
        if (listener != null) {
            listener.onActionStart();
        }
        StatsReporter.trackItemClear();
    }

    @Override
    public boolean onItemMove(int fromPos, int toPos) {
        // A move touching a type 1 entry is refused, so that entry keeps its place. Otherwise the
        // two entries are swapped and the view is told of the move.
        if (getItemViewType(fromPos) == 1 || getItemViewType(toPos) == 1) {
            return false;
        }
        Collections.swap(items, fromPos, toPos);
        notifyItemMoved(fromPos, toPos);
        return true;
    }

    @Override
    public boolean canDragItem(int pos) {
        // The last position can never start a drag.
        return pos != getItemCount() - 1;
    }

    @Override
    public void onItemDragStart(int pos) {
        if (listener != null) {
            listener.onItemSelected(items.get(pos));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Picker filter that returns true to reject a pick. A deselection or a null list is never
     * rejected. Otherwise it sums the file sizes of the candidate, every adapter entry and every
     * clip already picked, where a missing file counts as 0 via File.length. It then adds 20971520
     * bytes and rejects with a toast if the sum is above 0xFFFFFFFF or the free space. Example:
     * entries of 1 GiB and 2 GiB plus a 1.5 GiB candidate come to about 4.5 GiB plus 20 MiB, which
     * is over the limit.
     */
    public boolean isSizeExceeded(List<MediaClip> mediaList, MediaClip media, boolean newSelected) {
        if (!newSelected) {
            //卸载影片
            return false;
        }

        if (mediaList == null) {
            return false;
        }

        // 影片选取阶段预检查大小
        long totalSize = new File(media.getPath()).length();
        for (MergeInfo item : items) {
            if (!TextUtils.isEmpty(item.getPath())) {
                totalSize += new File(item.getPath()).length();
            }
        }
        for (MediaClip item : mediaList) {
            if (!TextUtils.isEmpty(item.getPath())) {
                totalSize += new File(item.getPath()).length();
            }
        }
        totalSize+= 20971520L;
        RecorderLog.logInfo("MergeVideoAndImageAdapter", "select merge video and size (KB):" + (totalSize / 1024));
        if (totalSize > 0xFFFFFFFFL) {   // 4G
            ToastUtils.show(StringIds.durec_cut_video_max_file_size_tip);
            return true;
        }

        // A general free-space reading of zero, or a mode-specific free space below the total,
        // both count as no room.
        long availableExternalStorage = StoragePaths.getAvailableSpace();
        long mAvailableSpace = StoragePaths.getAvailableSpaceForMode();
        if (availableExternalStorage == 0 || mAvailableSpace < totalSize) {
            ToastUtils.show(StringIds.durec_cut_video_no_space);
            return true;
        }

        return false;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(MergeInfo selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type picks the holder class, so these casts hold only while onCreateViewHolder
        // maps type 1 to AddViewHolder.
        if (getItemViewType(position) == 1) {
            ((AddViewHolder) holder).bind(items.get(position));
        } else {
            ((MediaViewHolder2) holder).bind(items.get(position));
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new AddViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds.durec_mege_video_and_image_add_item_layout, parent, false));
        } else {
            return new MediaViewHolder2(LayoutInflater.from(parent.getContext()).inflate(ResourceIds.durec_mege_video_and_image_item_layout, parent, false));
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so after a swap an id belongs to a different entry.
        return position;
    }

    /**
     * Thumbnail tile for any entry whose type is not 1. It keeps the bound entry for click
     * handling and shows the drag background from onDragStart until onDragEnd.
     */
    class MediaViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener, DragStateListener {
        private ImageView thumb;
        private ImageView typeIcon;
        private ImageView deleteButton;
        private TextView durationText;
        private View draggableBg;
        private View selectedView;
        private MergeInfo item;

        MediaViewHolder2(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(ViewIds.merge_media_thumb);
            thumb.setOnClickListener(this);
            selectedView = itemView.findViewById(ViewIds.merge_media_thumb_selected_view);
            draggableBg = itemView.findViewById(ViewIds.merge_media_thumb_draggable_bg);
            typeIcon = itemView.findViewById(ViewIds.merge_media_icon);
            deleteButton = itemView.findViewById(ViewIds.merge_media_delete);
            deleteButton.setOnClickListener(this);
            durationText = itemView.findViewById(ViewIds.merge_media_duration);
        }

        @Override
        public void onDragStart() {
            draggableBg.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDragEnd() {
            draggableBg.setVisibility(View.GONE);
        }

        void bind(MergeInfo item) {
            this.item = item;
            Glide.with(context)
                    .load(item.getPath())
                    .centerCrop()
                    .into(thumb);
            // The overlay shows only when the unique ids match; with no selection every tile hides
            // it.
            if (selectedItem != null && selectedItem.getUniqueId() == item.getUniqueId()) {
                selectedView.setVisibility(View.VISIBLE);
            } else {
                selectedView.setVisibility(View.GONE);
            }
            if (item.isVideo()) {
                typeIcon.setImageResource(DrawableIds.durec_video_white_icon);
            } else {
                typeIcon.setImageResource(DrawableIds.durec_image_white_icon);
            }
            // The duration is shown for both videos and images.
            durationText.setText(TimeFormatUtil.formatDuration(item.getDuration()));
        }

        @Override
        public void onClick(View v) {
            if (v == thumb) {
                if (listener != null) {
                    listener.onItemPreview(item);
                }
                StatsReporter.trackItemPreview();
            } else if (v == deleteButton) {
                showDeleteDialog();
            }
        }

        /**
         * Tells the listener an action has started before it builds the dialog. Cancel only closes
         * the dialog. Delete passes needJump as whether this entry is the same object as
         * selectedItem.
         */
        private void showDeleteDialog() {
            if (listener != null) {
                listener.onActionStart();
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            View deleteView = inflater.inflate(ResourceIds.durec_emoji_dialog_layout, null);

            ImageView deleteImage = (ImageView) deleteView.findViewById(ViewIds.emoji_icon);
            deleteImage.setImageResource(DrawableIds.durec_delete_dialog_icon);

            View title = deleteView.findViewById(ViewIds.emoji_title);
            title.setVisibility(View.GONE);
            TextView messageTextView = (TextView) deleteView.findViewById(ViewIds.emoji_message);
            messageTextView.setText(StringIds.durec_dialog_delete_title);

            DurecDialog.Builder builder = new DurecDialog.Builder(context);
            builder.setTitle(null);
            builder.setCustomView(deleteView);
            builder.setCancelable(true);
            builder.setPositiveButton(StringIds.durec_common_delete, (dialog, which) -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemDelete(item == selectedItem, item);
                }
                StatsReporter.trackDeleteConfirm();
            });
            builder.setNegativeButton(StringIds.durec_common_cancel, null);
            builder.show();
            StatsReporter.trackDeleteDialogShow();
        }
    }

    /**
     * Tile for type 1 entries. bind sets nothing, because the tile has no per-item content.
     */
    class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View addIcon;

        AddViewHolder(View itemView) {
            super(itemView);
            addIcon = itemView.findViewById(ViewIds.merge_media_add_icon);
            addIcon.setOnClickListener(this);
        }

        void bind(MergeInfo item) {

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onActionStart();
            }
            MediaPickerBuilder builder = new MediaPickerBuilder(context);
            builder.setDataType(2);
            builder.setFunction(2);
            // With exactly one entry in the list, the picker requires at least two picks;
            // otherwise it requires one.
            builder.setMinCount(items.size() != 1 ? 1 : 2);
            builder.setMultiSelect(true);
            // isSizeExceeded runs on each pick, and the picked list goes to onMediaAdded. The
            // adapter itself does not add the picks to items.
            builder.setMultiSelectFilter(MergeDataAdapter.this::isSizeExceeded);
            builder.setResultListener(list -> {
                if (listener != null) {
                    listener.onMediaAdded(list);
                }
            });
            builder.start();
            StatsReporter.trackAddClick();
        }
    }
}
