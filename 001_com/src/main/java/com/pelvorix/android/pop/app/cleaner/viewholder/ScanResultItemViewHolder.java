/*
 * Looks up the views of one scan-result row once, when the holder is created. Binding code then
 * reaches the icon, title, size, count, date and the tri-state check box through public fields.
 */
package com.pelvorix.android.pop.app.cleaner.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.TripleStateCheckBox;

public class ScanResultItemViewHolder extends RecyclerView.ViewHolder{

    public ImageView iconView;
    public TextView titleView;
    public TextView sizeView;
    public TextView countView;
    public TextView dateView;
    public View checkContainer;
    public TripleStateCheckBox checkBox;

    public ScanResultItemViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.title);
        sizeView = (TextView) findViewById(R.id.size);
        countView = (TextView) findViewById(R.id.count);
        dateView = (TextView) findViewById(R.id.tv_date);
        checkContainer = findViewById(R.id.check_container);
        checkBox = (TripleStateCheckBox) findViewById(R.id.check_box);
    }

    /**
     * Every lookup is made inside this row's own view, so ids shared with other rows do not clash.
     */
    private View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
