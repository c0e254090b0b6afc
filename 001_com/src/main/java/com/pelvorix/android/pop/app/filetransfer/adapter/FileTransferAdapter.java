/*
 * Shows two fixed header rows followed by the rows of an optional wrapped adapter, all in one
 * RecyclerView list. The headers take their view types (1 and 2) from their HeaderRow value.
 * Wrapped rows have their view type raised by viewTypeOffset so they cannot clash with the header
 * types, and onCreateViewHolder lowers it again before delegating. Positions past the headers are
 * shifted down by the header count before they reach the wrapped adapter. setWrappedAdapter must
 * be called before the list asks about any position beyond the headers, because those paths call
 * the wrapped adapter directly.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.ui.topclassify.TopClassifyController;

import app.core.HeaderRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileTransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shift applied to every wrapped view type. For example, wrapped type 0 is reported as 50, and
     * onCreateViewHolder subtracts 50 to get 0 back.
     */
    private static int viewTypeOffset = 50;
    private Context context;
    private List<HeaderRow> items;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
    private TopClassifyController classifyController;

    public FileTransferAdapter(Context context) {
        this.context = context;

        items = new ArrayList<>();
        classifyController = new TopClassifyController("", this.context, null);

        // Insertion order fixes the header layout: type 1 sits at position 0 and type 2 at
        // position 1.
        addItem(new HeaderRow(1));
        addItem(new HeaderRow(2));
    }

    private void addItem(HeaderRow transferItem3) {
        insertItem(transferItem3, items.size());
    }

    private void insertItem(HeaderRow transferItem3, int position) {
        items.add(position, transferItem3);
    }

    /**
     * A null or empty map is ignored, so the controller keeps the counts it already had.
     */
    public void updateCategoryCounts(Map<Integer, Integer> categoryCounts) {
        if (classifyController != null && categoryCounts != null && categoryCounts.size() > 0) {
            classifyController.setCategoryCounts(categoryCounts);
        }
    }

    @Override
    public int getItemCount() {
        // Before a wrapped adapter is set, only the two header rows exist.
        if (wrappedAdapter == null) {
            return items.size();
        } else {
            return wrappedAdapter.getItemCount() + items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return items.get(position).value;
        } else {
            // With two headers, position 5 becomes wrapped position 3, and that row's wrapped type
            // t is reported as 50 + t.
            return viewTypeOffset + wrappedAdapter.getItemViewType(position - items.size());
        }
    }


    public void setWrappedAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.wrappedAdapter = adapter;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on view type rather than position, so a wrapped type can only reach the final
        // branch after it has been shifted by the offset.
        if (getItemViewType(position) == 1) {
            // the send/receive header needs no binding
        } else if (getItemViewType(position) == 2) {
            SendClassifyViewHolder classifyViewHolder = (SendClassifyViewHolder) holder;
            classifyViewHolder.bind(classifyController.getClassifyData());
        } else {
            // Removes the header count so the wrapped adapter sees its own indices starting at 0.
            int index = position - items.size();
            wrappedAdapter.onBindViewHolder(holder, index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            holder = new SendAndReceiveViewHolder(context);
        } else if (viewType == 2) {
            holder = new SendClassifyViewHolder(context);
        } else {
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType - viewTypeOffset);
        }
        return holder;

    }
}
