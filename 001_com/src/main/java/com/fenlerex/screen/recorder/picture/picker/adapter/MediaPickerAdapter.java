/*
 * RecyclerView adapter for the picker grid of the current folder, with an optional camera cell at
 * position 0. With the camera shown, each item's adapter position is its index plus one. View type
 * -1 marks the camera cell. Other types come from each MediaItem's type value and are built by
 * MediaViewHolderFactory, which receives the adapter, Glide manager, column count, mode flags and
 * listeners. Folder and selection state live in SelectableAdapter.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fenlerex.screen.recorder.picture.picker.adapter.holder.CameraViewHolder;
import com.fenlerex.screen.recorder.picture.picker.adapter.holder.MediaViewHolder;
import com.fenlerex.screen.recorder.picture.picker.adapter.holder.MediaViewHolderFactory;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaGroup;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import app.core.ResourceIds;

import java.util.List;

public class MediaPickerAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {
    /**
     * The field names differ from their types: itemSelectListener holds an ItemClickListener, and
     * itemClickListener holds an ItemLongClickListener. Both go to the factory.
     */
    private ItemClickListener itemSelectListener;
    private SelectionInterceptor selectionChangeListener;
    private ItemLongClickListener itemClickListener;
    private CameraClickListener cameraClickListener;

    /**
     * The mode flags are read only in onCreateViewHolder, so changes affect holders created
     * afterwards.
     */
    private boolean hasCamera;
    private boolean showCheckBox;
    private boolean showPreview;

    /**
     * Handed to each new holder as its span count.
     */
    private int columnCount;
    private RequestManager glideManager;

    public interface ItemClickListener {
        boolean onItemSelect(int position, MediaItem mediaItem);
    }

    public interface ItemLongClickListener {
        void onItemClick(View view, int position);
    }

    public interface SelectionInterceptor {
        boolean onSelectionChange(String path, boolean selected, List<MediaItem> selectedItems);
    }

    public interface CameraClickListener {
        void onCameraClick();
    }

    /**
     * The Context argument is not stored. The directories are held by reference, and the selection
     * starts as the base class's empty list.
     */
    public MediaPickerAdapter(Context context, List<MediaGroup> directories, RequestManager glideManager) {
        this.directories = directories;
        this.glideManager = glideManager;
    }

    @Override
    public int getItemCount() {
        // Counts the items of the folder at currentDirectoryIndex, or 0 when there are no folders,
        // then adds one for the camera cell. For example, 20 items with the camera gives 21.
        int totalCount = directories != null && directories.size() > 0 ? directories.get(currentDirectoryIndex).getItems().size() : 0;
        return hasCamera ? totalCount + 1 : totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is reserved for the camera cell and is checked again in onBindViewHolder and
        // onCreateViewHolder.
        if (hasCamera && position == 0) {
            return -1;
        }
        int index = hasCamera ? position - 1 : position;
        return getCurrentItems().get(index).getType().value;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The camera cell needs no binding. Item holders get the index shifted back by one when
        // the camera takes position 0; for example, adapter position 3 binds item 2.
        if (getItemViewType(position) != -1) {
            if (hasCamera) {
                position = position - 1;
            }
            MediaItem mediaItem = getCurrentItems().get(position);
            ((MediaViewHolder) holder).bind(mediaItem, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            // Inflated with a null parent, so the layout params of the XML root are not applied.
            return new CameraViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds.__picker_item_photo, null), cameraClickListener);
        }
        // A new factory is made for each holder. showPreview is passed as single-select mode and
        // showCheckBox as long-press mode.
        MediaViewHolderFactory factory = new MediaViewHolderFactory();
        factory.setAdapter(this);
        factory.setGlideManager(glideManager);
        factory.setParent(parent);
        factory.setViewType(viewType);
        factory.setSpanCount(columnCount);
        factory.setSingleSelect(showPreview);
        factory.setLongPressMode(showCheckBox);
        factory.setLongClickListener(itemClickListener);
        factory.setSelectionListener(selectionChangeListener);
        factory.setClickListener(itemSelectListener);

        return factory.build();
    }

    public void setCameraClickListener(CameraClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    public void setSelectionChangeListener(SelectionInterceptor selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }

    public void setItemSelectListener(ItemClickListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setItemClickListener(ItemLongClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setHasCamera(boolean hasCamera) {
        this.hasCamera = hasCamera;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    /**
     * Shares the caller's selection list, so toggles made here are visible to the caller and the
     * reverse is also true.
     */
    public MediaPickerAdapter(Context context, List<MediaGroup> directories, List<MediaItem> selectedItems, RequestManager glideManager) {
        this(context, directories, glideManager);
        this.selectedItems = selectedItems;
    }

}
