/*
 * Binds a LocalFileState to a row with an icon, name, formatted size and modification date. It has
 * a checkbox and a separate select button that take turns being shown depending on
 * FileTransferPageView.isSelectionMode. Checkbox changes are written to state.reverse and reported
 * to state.sortOption. Outside selection mode a tap opens the file or directory; inside it the tap
 * toggles the checkbox. A long press, or a tap on the select button, checks the row.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FileTransferPageView;
import com.pelvorix.fs.util.FileUtils;

import app.core.LocalFileState;

import java.text.SimpleDateFormat;

public class FileTransferClassifyMusicHolder extends FileTransferViewHolder {


    public ImageView selectButton;
    public ImageView thumbnail;
    public TextView sizeText;
    public TextView dateText;
    public TextView nameText;

    public FileTransferClassifyMusicHolder(Context context) {
        super(context, 2131493255);
    }

    @Override
    public void bind(Object item) {
        // Detached so that setting the recycled row's checked state cannot reach the listener of
        // the previously bound item.
        checkBox.setOnCheckedChangeListener(null);
        final LocalFileState state = (LocalFileState) item;
        IconLoader.loadIcon(state, thumbnail);
        nameText.setText(state.getName());
        sizeText.setText(FileUtils.formatSize(state.length()));
        // A new formatter is created on each bind. It prints the date as year-month-day using the
        // default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(state.lastModified());
        dateText.setText(dateString);

        if (FileTransferPageView.isSelectionMode) {
            checkBox.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift when the checkbox appears.
            selectButton.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
        }

        // Restores the stored selection before the new listener is attached.
        checkBox.setChecked(state.reverse);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                state.reverse = isChecked;
                if (state.sortOption != null) {
                    state.sortOption.onSelectionChanged(state, isChecked, null);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileTransferPageView.isSelectionMode == false) {
                    String path = state.getDisplayPath();
                    if (state.getFileType().isDirectory()) {
                        FileExplorerActivity.getInstance().openDirectory(path);
                    } else {
                        FileExplorerActivity.getInstance().openFile(state.getName(), path);
                    }
                } else {
                    // Toggles through the checkbox so the state write-back and the sortOption
                    // notification both happen.
                    checkBox.setChecked(!state.reverse);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Checks the row and reports the long press as handled.
                checkBox.setChecked(true);
                return true;
            }
        });
    }

    @Override
    protected void initViews(View view) {
        // Runs from the base constructor. None of these fields has an initializer, so the views
        // found here stay assigned.
        thumbnail = itemView.findViewById(R.id.icon);
        nameText = itemView.findViewById(R.id.text1);
        sizeText = itemView.findViewById(R.id.size);
        dateText = itemView.findViewById(R.id.date);
        checkBox = itemView.findViewById(R.id.checkbox);
        selectButton = itemView.findViewById(R.id.select_button);
        // Reveals the checkbox and checks it even outside selection mode. The check goes through
        // the listener attached in bind, so reverse is updated as well.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
            }
        });
    }
}
