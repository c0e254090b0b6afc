/*
 * Shows a card asking the user to grant missing permissions. Its button shows the permission
 * dialog through the activity returned by FileExplorerActivity.getInstance(), and bind has nothing
 * to update.
 */
package com.pelvorix.android.ui.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.ESPermissionHelper;

/**
 * 补全权限入口
 */
public class PermissionViewHolder extends HomeViewHolder {

  public PermissionViewHolder(ViewGroup parent) {
    super(parent, R.layout.item_card_permission);
  }

  @Override
  protected void initView(View itemView) {
    itemView
        .findViewById(R.id.permission_grant)
        .setOnClickListener(
            v -> ESPermissionHelper.showPermissionDialogIfNeeded(FileExplorerActivity.getInstance()));
  }

  public void bind(Object data) {
  }
}
