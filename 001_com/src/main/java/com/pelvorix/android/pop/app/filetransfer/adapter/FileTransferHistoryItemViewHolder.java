/*
 * Binds one transfer-history entry: its icon, its name (the label when one is set), a size or item
 * count, the date, and a type icon chosen by mode. A checkbox and a select button take turns being
 * shown according to FileTransferPageView.isSelectionMode. Checkbox changes are written to
 * data.reverse and reported to data.sortOption together with the row's ChildItem. The row itself
 * gets no click handler here; a long press or the select button checks it.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.adapters.ExpandableAdapter;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FileTransferPageView;
import com.pelvorix.fs.util.FileUtils;

import app.core.Analytics;
import app.core.LocalFileState;

import java.text.SimpleDateFormat;

public class FileTransferHistoryItemViewHolder extends RecyclerView.ViewHolder {


    public ImageView selectButton;
    public ImageView icon;
    public AppCompatCheckBox checkBox;

    public ImageView typeIcon;
    public TextView nameText;
    public TextView sizeText;
    public TextView dateText;
    /**
     * One formatter per holder, reused on every bind, printing year-month-day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public FileTransferHistoryItemViewHolder(View itemView) {
        super(itemView);
        new SimpleDateFormat("yyyy-MM-dd");
        initViews();
    }

    public void bind(final LocalFileState data, final ExpandableAdapter.ChildItem childItem) {
        IconLoader.loadIcon(data, icon);

        // An empty or null label falls back to the entry's name.
        if (TextUtils.isEmpty(data.label)) {
            nameText.setText(data.getName());
        } else {
            nameText.setText(data.label);
        }

        // Hidden entries show a count followed by a localized suffix instead of a formatted byte
        // size.
        if (data.hidden) {
            sizeText.setText(data.count + FileExplorerActivity.getInstance().getString(2131821271));
        } else {
            sizeText.setText(FileUtils.formatSize(data.length()));
        }

        dateText.setText(dateFormat.format(data.lastModified()));

        // Both listeners are cleared before the checked state is restored, so rebinding this
        // recycled row cannot fire the previous entry's handlers.
        checkBox.setOnCheckedChangeListener(null);
        itemView.setOnLongClickListener(null);

        checkBox.setChecked(data.reverse);
        // A mode of 0 picks one type icon, and every other mode picks the second one.
        if (data.mode == 0) {
            typeIcon.setImageResource(2131231685);
        } else {
            typeIcon.setImageResource(2131231684);
        }

        if (FileTransferPageView.isSelectionMode) {
            // INVISIBLE keeps the select button's space so the row does not shift when the
            // checkbox appears.
            selectButton.setVisibility(View.INVISIBLE);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.reverse = isChecked;
                if (data.sortOption != null) {
                    // Sends childItem as well, so the receiver knows which child in the expandable
                    // list changed.
                    data.sortOption.onSelectionChanged(data, isChecked, childItem);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Checks the entry and reports the long press as handled.
                checkBox.setChecked(true);
                return true;
            }
        });
    }

    /**
     * The views are found once, in the constructor. The select-button listener is attached here
     * rather than in bind, so it is set up only once per holder.
     */
    public void initViews() {
        icon = itemView.findViewById(R.id.icon);
        selectButton = itemView.findViewById(R.id.select_button);
        typeIcon = itemView.findViewById(R.id.blue_dot);
        nameText = itemView.findViewById(R.id.text1);
        sizeText = itemView.findViewById(R.id.size);
        dateText = itemView.findViewById(R.id.date);
        checkBox = itemView.findViewById(R.id.checkbox);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports an analytics event, then switches to the checkbox and checks it. The
                // check runs the listener from the last bind, which updates data.reverse.
                Analytics.getInstance().report("sender", "history", true);
                selectButton.setVisibility(View.INVISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
            }
        });
    }
}
