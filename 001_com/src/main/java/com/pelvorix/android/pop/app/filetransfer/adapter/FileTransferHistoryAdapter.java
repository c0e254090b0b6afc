/*
 * Shows transfer history as an expandable list, with FileTransferPageView.TransferGroup headers
 * and LocalFileState children. It builds group and child holders by inflating one layout for each.
 * It then hands binding to those holders, passing the group's expanded flag or the child's
 * ChildItem along. No extra work is done once a group has been bound.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.analysis.adapters.ExpandableAdapter;
import com.pelvorix.android.view.FileTransferPageView;

import app.core.LocalFileState;

public class FileTransferHistoryAdapter extends ExpandableAdapter<FileTransferPageView.TransferGroup, LocalFileState> {

    public FileTransferHistoryAdapter(Context context, Callback2 callback2) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the root view gets no parent-based layout params until
        // RecyclerView attaches it.
        View view = LayoutInflater.from(context).inflate(2131493257, null);
        return new FileTransferHistoryGroupViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        // Child rows use a separate layout and holder from the group header.
        View view = LayoutInflater.from(context).inflate(2131493258, null);
        return new FileTransferHistoryItemViewHolder(view);
    }

    @Override
    public void bindGroupViewHolder(RecyclerView.ViewHolder holder, GroupItem group, FileTransferPageView.TransferGroup data, boolean isExpand) {
        ((FileTransferHistoryGroupViewHolder) holder).bind(data, isExpand);
    }

    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder holder, ChildItem child, LocalFileState data) {
        ((FileTransferHistoryItemViewHolder) holder).bind(data, child);
    }

    @Override
    public void onGroupBound(RecyclerView.ViewHolder holder) {

    }

    public interface Callback2 {
    }
}
