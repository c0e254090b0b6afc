/*
 * Fills a single permission entry row under a group with the item's file icon and name.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.analysis.fragments.AbsAnalysisResultDetailFrament;
import com.pelvorix.android.icon.loader.IconLoader;

public class DetailSensitivePermissionItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public AppCompatCheckBox checkBox;
    public TextView titleText;

    public DetailSensitivePermissionItemViewHolder(Context context, View itemView) {
        super(itemView);
        icon = itemView.findViewById(2131296532);
        checkBox = itemView.findViewById(2131296534);
        titleText = itemView.findViewById(2131296533);
    }

    public void bind(final AbsAnalysisResultDetailFrament.PermissionItem uif) {
        IconLoader.loadIcon(uif.file, icon);

        titleText.setText(uif.file.getName());
        // Made non-clickable so the checkbox doesn't take taps itself. bind never changes its
        // checked state, so it keeps whatever value the view already had.
        checkBox.setClickable(false);
    }
}
