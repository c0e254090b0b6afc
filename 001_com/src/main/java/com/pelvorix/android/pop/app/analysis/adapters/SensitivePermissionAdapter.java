/*
 * Shows sensitive permissions under their permission groups through the expandable adapter, with
 * one layout for group rows and one for permission rows. Taps on a permission row's check box are
 * passed, with the row's child item, to the listener given to the constructor.
 */
package com.pelvorix.android.pop.app.analysis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.fragments.AbsAnalysisResultDetailFrament;
import com.pelvorix.android.pop.app.analysis.fragments.SensitivePermissionFragment;
import com.pelvorix.android.pop.app.analysis.viewholders.DetailSensitivePermissionGroupViewHolder;
import com.pelvorix.android.pop.app.analysis.viewholders.DetailSensitivePermissionItemViewHolder;

public class SensitivePermissionAdapter extends ExpandableAdapter<SensitivePermissionFragment.PermissionGroup, AbsAnalysisResultDetailFrament.PermissionItem> {

    /**
     * May be null; check box taps are then ignored.
     */
    private PermissionClickListener permissionListener;

    public SensitivePermissionAdapter(Context context, PermissionClickListener listener) {
        super(context);
        permissionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
        // Also builds the sticky header, where parent is null and the layout is inflated with no
        // parent.
        final View root = LayoutInflater.from(context).inflate(R.layout.holder_sensitive_permission_group_detail_layout, parent, false);
        root.setFocusable(true);
        return new DetailSensitivePermissionGroupViewHolder(context, root);
    }

    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        final View root = LayoutInflater.from(context).inflate(R.layout.holder_sensitive_permission_item_detail_layout, parent, false);
        root.setFocusable(true);
        return new DetailSensitivePermissionItemViewHolder(context, root);
    }

    @Override
    public void bindGroupViewHolder(RecyclerView.ViewHolder holder, GroupItem group, SensitivePermissionFragment.PermissionGroup groupData, boolean expanded) {
        DetailSensitivePermissionGroupViewHolder dGroup = (DetailSensitivePermissionGroupViewHolder) holder;
        dGroup.bindGroup(groupData, expanded);
    }

    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder holder, final ChildItem childItem, final AbsAnalysisResultDetailFrament.PermissionItem permission) {
        DetailSensitivePermissionItemViewHolder detailPermission = (DetailSensitivePermissionItemViewHolder) holder;
        detailPermission.bind(permission);
        // Replaced on every bind, so a tap reports the permission last bound to this holder.
        detailPermission.checkBox.setOnClickListener(v -> {
            if (permissionListener != null) {
                permissionListener.onPermissionClick(childItem, permission);
            }
        });
    }

    @Override
    public void onGroupBound(RecyclerView.ViewHolder holder) {
        // Runs only for the sticky header holder, so the action view is hidden on the overlay
        // while list group rows keep it.
        DetailSensitivePermissionGroupViewHolder viewHolder = (DetailSensitivePermissionGroupViewHolder) holder;
        viewHolder.hideActionView();
    }

    public interface PermissionClickListener {
        void onPermissionClick(ChildItem childItem, AbsAnalysisResultDetailFrament.PermissionItem item);
    }

}
