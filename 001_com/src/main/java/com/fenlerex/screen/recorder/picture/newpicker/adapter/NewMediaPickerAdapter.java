/*
 * Feeds a RecyclerView grid of MediaClip items and keeps the ordered list of what the user has
 * picked. Each clip's getItemType chooses one of three holder classes, and every holder gets an
 * ItemCallback that sends taps to toggleSelection and asks for the clip's place in the selection
 * to draw a 1-based badge. A SelectionListener must be set before the first tap, because
 * toggleSelection calls it on every allowed change and lets it veto. After each accepted toggle
 * the whole list is rebound so every badge number is refreshed.
 */
package com.fenlerex.screen.recorder.picture.newpicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.picture.newpicker.adapter.holder.PickerImageHolder;
import com.fenlerex.screen.recorder.picture.newpicker.adapter.holder.PickerVideoAndImageHolder;
import com.fenlerex.screen.recorder.picture.newpicker.adapter.holder.PickerVideoHolder;

import app.core.ResourceIds;
import app.core.MediaClip;

import java.util.ArrayList;

public class NewMediaPickerAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private ArrayList<MediaClip> items;
    /**
     * Selected clips in tap order; a clip's index here is its badge number minus one. Stays null
     * until the first toggle.
     */
    private ArrayList<MediaClip> selectedItems;
    private VideoSize thumbnailSize;
    /**
     * -1 means no limit; otherwise new picks stop once this many clips are held.
     */
    private int maxSelection;
    private SelectionListener selectionListener;

    public NewMediaPickerAdapter(Context context, ArrayList<MediaClip> items, VideoSize thumbnailSize, int maxSelection) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.thumbnailSize = thumbnailSize;
        this.maxSelection = maxSelection;
    }

    public interface ItemCallback {
        boolean onToggle(MediaClip item);

        int getSelectedIndex(MediaClip item);
    }

    public interface SelectionListener {
        boolean confirmSelection(ArrayList<MediaClip> currSelections, MediaClip item, boolean select);
    }

    public void setSelectionListener(@NonNull SelectionListener listener) {
        selectionListener = listener;
    }

    private boolean toggleSelection(MediaClip item) {
        boolean ret = false;
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }

        // A new pick passes only while under the limit, but an already selected clip can always be
        // removed, even when full. Example: maxSelection 3 holding [A,B,C]: tapping D returns
        // false, tapping B goes on. With maxSelection 0 nothing can ever be added.
        if (maxSelection == -1 || selectedItems.size() < maxSelection || selectedItems.contains(item)) {
            boolean selected = selectedItems.contains(item);
            // The listener sees the list before the change and the intended state (!selected); if
            // it returns false the selection is untouched and false is returned.
            if (selectionListener.confirmSelection(selectedItems, item, !selected)) {
                if (selected) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add(item);
                }
                // Rebinds every row, not just the tapped one, because a removal shifts later
                // badges: dropping B from [A,B,C] turns C's badge from 3 to 2.
                notifyDataSetChanged();
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Returns the live list, not a copy, or null if nothing was ever toggled; a selection emptied
     * by taps gives an empty list.
     */
    public ArrayList<MediaClip> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Types 0, 1 and 2 must match the holders built in onCreateViewHolder for these casts to
        // hold; any other type gets no bind call here.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            ((PickerVideoHolder) holder).bind(items.get(position), position);
        } else if (itemViewType == 1) {
            ((PickerImageHolder) holder).bind(items.get(position), position);
        } else if (itemViewType == 2) {
            ((PickerVideoAndImageHolder) holder).bind(items.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View view = inflater.inflate(ResourceIds.durec_media_picker_image_item, parent, false);
            PickerImageHolder imageHolder = new PickerImageHolder(view, thumbnailSize, new ItemCallback() {
                @Override
                public boolean onToggle(MediaClip item) {
                    return toggleSelection(item);
                }

                @Override
                public int getSelectedIndex(MediaClip item) {
                    return selectedItems == null ? -1 : selectedItems.indexOf(item);
                }
            });
            holder = imageHolder;
        } else if (viewType == 2) {
            View view = inflater.inflate(ResourceIds.durec_media_picker_video_item, parent, false);
            PickerVideoAndImageHolder videoAndImageHolder = new PickerVideoAndImageHolder(view, thumbnailSize, new ItemCallback() {
                @Override
                public boolean onToggle(MediaClip item) {
                    return toggleSelection(item);
                }

                @Override
                public int getSelectedIndex(MediaClip item) {
                    return selectedItems == null ? -1 : selectedItems.indexOf(item);
                }
            });
            holder = videoAndImageHolder;
        } else {
            View view = inflater.inflate(ResourceIds.durec_media_picker_video_item, parent, false);
            PickerVideoHolder videoHolder = new PickerVideoHolder(view, thumbnailSize, new ItemCallback() {
                @Override
                public boolean onToggle(MediaClip item) {
                    return toggleSelection(item);
                }

                @Override
                public int getSelectedIndex(MediaClip item) {
                    return selectedItems == null ? -1 : selectedItems.indexOf(item);
                }
            });
            holder = videoHolder;
        }
        return holder;
    }
}
