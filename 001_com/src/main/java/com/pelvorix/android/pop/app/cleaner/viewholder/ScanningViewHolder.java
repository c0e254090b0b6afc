/*
 * Caches the views of one row in the scanning list as public fields: icon, title, subtitle,
 * progress bar and status icon. They are filled once in the constructor from the row's own view.
 */
package com.pelvorix.android.pop.app.cleaner.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;

public class ScanningViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public ProgressBar progressBar;
    public ImageView statusIcon;

    public ScanningViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) findViewById(R.id.scanning_icon);
        titleView = (TextView) findViewById(R.id.scanning_title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        statusIcon = (ImageView) findViewById(R.id.iv_status);
    }

    private View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
