/*
 * Holds the icon, label and checkbox views of one new-file reminder row, looked up once by id for
 * an adapter to fill.
 */
package com.pelvorix.android.pop.app.log.viewHolder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;

public class LogNewFileReminderViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView label;
    public CheckBox checkBox;

    public LogNewFileReminderViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.new_file_reminder_icon);
        label = itemView.findViewById(R.id.new_file_reminder_name);
        checkBox = itemView.findViewById(R.id.new_file_reminder_checkbox);
    }
}
