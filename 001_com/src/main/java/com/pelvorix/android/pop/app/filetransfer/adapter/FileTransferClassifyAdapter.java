/*
 * Lists LocalFileState items with a single holder kind chosen by classifyType: 1 or 5 give the app
 * row, 2 gives the image tile, 3 or 4 give the music row. Any other value makes onCreateViewHolder
 * return null. The viewType argument is ignored, so classifyType must be set before holders are
 * created, and holders that already exist keep their class if it changes later. In image mode each
 * bind resizes the thumbnail into a square derived from containerWidth.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.fs.FileObject;

import app.core.LocalFileState;

import java.util.List;

public class FileTransferClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<LocalFileState> items;
    /**
     * Defaults to the app-row holder.
     */
    private int classifyType = 1;
    /**
     * Only read in image mode. While it is still 0, the computed thumbnail side is -2 × padding,
     * so setContainerWidth should be called before image rows bind.
     */
    private int containerWidth = 0;
    private int padding = 0;

    public FileTransferClassifyAdapter(Context context) {
        this.context = context;
        padding = context.getResources().getDimensionPixelOffset(2131165359);
    }

    /**
     * A null argument does nothing. Otherwise only the first equal element is removed, and only
     * that one slot is animated out.
     */
    public void removeItem(FileObject fileInfo2) {
        if (fileInfo2 == null) {
            return;
        }
        // Looks up a FileObject in a list of LocalFileState, so a match depends on how equals
        // compares them.
        int index = items.indexOf(fileInfo2);
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }


    /**
     * Stores the caller's list itself, so removeItem later removes entries from that same list.
     * Every row is redrawn.
     */
    public void setItems(List<LocalFileState> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setContainerWidth(int width) {
        containerWidth = width;
    }

    @Override
    public int getItemCount() {
        // A list that has never been set counts as empty.
        return items == null ? 0 : items.size();
    }


    public void setClassifyType(int classifyType) {
        this.classifyType = classifyType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileTransferViewHolder viewHolder = (FileTransferViewHolder) holder;
        if (classifyType == 2) {
            // Side of the square thumbnail, with padding removed on both sides. For example, a
            // width of 300 with padding 10 gives a 280 × 280 thumbnail.
            int itemSize = containerWidth - padding * 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
            ((FileTransferClassifyImageHolder) viewHolder).thumbnail.setLayoutParams(params);
        }

        viewHolder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (classifyType == 1 || classifyType == 5) {
            return new FileTransferClassifyAppHolder(context);
        } else if (classifyType == 2) {
            return new FileTransferClassifyImageHolder(context);
        } else if (classifyType == 3 || classifyType == 4) {
            return new FileTransferClassifyMusicHolder(context);
        }

        return null;
    }
}
