/*
 * Fills a permission group header row in the sensitive permission list. The icon, title and
 * subtitle come from group.info when it is present, and the expanded flag toggles an action view
 * and the expand arrow. Tapping the action view opens a detail dialog for the group; the dialog is
 * built once per holder on first use and refilled on each later tap.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.analysis.fragments.SensitivePermissionFragment;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.util.CommonUtils;

public class DetailSensitivePermissionGroupViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon, expandIcon;
    public TextView titleText, subtitleText, valueText;
    public View actionView;
    private Context context;
    /**
     * Created lazily by showDetailDialog. The four dialog TextViews are looked up at the same time
     * and reused with it.
     */
    private AppDialog dialog;
    private TextView dialogTitle, dialogExtraText, dialogNameText, dialogDescText;

    public DetailSensitivePermissionGroupViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        icon = itemView.findViewById(2131296529);
        expandIcon = itemView.findViewById(2131296531);
        titleText = itemView.findViewById(2131296530);
        actionView = itemView.findViewById(2131296526);
        subtitleText = itemView.findViewById(2131296528);
        valueText = itemView.findViewById(2131296527);
    }

    private void showDetailDialog(SensitivePermissionFragment.PermissionGroup group) {
        if (group == null) {
            return;
        }
        if (dialog == null) {
            dialog = new AppDialog(context);
            dialog.setTitle(2131820739);
            dialog.setContentView(2131493091);
            dialogTitle = dialog.findViewById(2131297022);
            dialogExtraText = dialog.findViewById(2131297016);
            dialogNameText = dialog.findViewById(2131297018);
            dialogDescText = dialog.findViewById(2131297020);
            dialog.hideAllButtons();
        }
        // Each call overwrites all four texts, so a reused dialog never shows a previous group's
        // data.
        dialogTitle.setText(group.label);
        dialogExtraText.setText(group.info.cusDes);
        dialogNameText.setText(group.info.des);
        dialogDescText.setText(group.info.level);
        dialog.show();
    }

    public void hideActionView() {
        actionView.setVisibility(View.GONE);
    }

    public void bindGroup(final SensitivePermissionFragment.PermissionGroup group, boolean expand) {
        // Without info, the row falls back to group.label, an empty subtitle and a fallback icon.
        if (group.info != null) {
            titleText.setText(group.info.key);
            icon.setImageResource(group.info.iconRes);
            subtitleText.setText(group.info.des);
        } else {
            titleText.setText(group.label);
            subtitleText.setText("");
            icon.setImageResource(2131232232);
        }

        // On TV, the down key moves from the row into the action view only while expanded. The id
        // set below is the same one the constructor uses to find actionView, and NO_ID clears that
        // link when the row is collapsed.
        if (!expand) {
            actionView.setVisibility(View.GONE);
            expandIcon.setImageResource(2131232126);
            if (CommonUtils.isTvMode()) {
                itemView.setNextFocusDownId(View.NO_ID);
            }
        } else {
            actionView.setVisibility(View.VISIBLE);
            expandIcon.setImageResource(2131232237);
            if (CommonUtils.isTvMode()) {
                itemView.setNextFocusDownId(2131296526);
            }
        }

        // The listener is replaced on each bind so a recycled holder opens the dialog for its
        // current group.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(group);
            }
        });
    }
}
