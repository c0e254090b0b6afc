/*
 * Binds a LocalFileState to a row showing an icon and a name, plus a selection checkbox. The
 * checkbox is shown only while FileTransferPageView.isSelectionMode is set. It mirrors
 * state.reverse, and each change writes back to reverse and is reported to state.sortOption. A tap
 * opens the directory or file when not selecting, and toggles the checkbox when selecting. A long
 * press always checks the checkbox.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.R;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FileTransferPageView;

import app.core.LocalFileState;

public class FileTransferClassifyAppHolder extends FileTransferViewHolder {

    public ImageView icon;
    public TextView label;

    public FileTransferClassifyAppHolder(Context context) {
        super(context, 2131493299);
    }

    @Override
    public void bind(Object item) {
        // Detached first so that restoring this recycled row's checked state below cannot fire the
        // listener of the item it showed before.
        checkBox.setOnCheckedChangeListener(null);
        final LocalFileState state = (LocalFileState) item;
        IconLoader.loadIcon(state, icon);

        if (FileTransferPageView.isSelectionMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // state.reverse holds the selection flag, so the checkbox shows the stored state on every
        // bind.
        checkBox.setChecked(state.reverse);
        label.setTextColor(FexApplication.getInstance().getResources().getColor(2131099890));
        label.setText(state.getName());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Writes the new state back before notifying, so sortOption sees the value already
                // stored.
                state.reverse = checked;
                if (state.sortOption != null) {
                    state.sortOption.onSelectionChanged(state, checked, null);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the tap goes through the checkbox, so its listener updates
                // reverse and notifies sortOption just as a direct check would.
                if (FileTransferPageView.isSelectionMode == false) {
                    String path = state.getDisplayPath();
                    if (state.getFileType().isDirectory()) {
                        FileExplorerActivity.getInstance().openDirectory(path);
                    } else {
                        FileExplorerActivity.getInstance().openFile(state.getName(), path);
                    }
                } else {
                    checkBox.setChecked(!state.reverse);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Checks the row even outside selection mode, where the checkbox is GONE.
                // Returning true marks the long press as handled.
                checkBox.setChecked(true);
                return true;
            }
        });
    }

    @Override
    protected void initViews(View view) {
        // Runs from the base constructor. icon and label have no field initializers, so the values
        // assigned here are not reset afterwards; giving those fields an initializer would wipe
        // them.
        itemView.setBackgroundResource(2131231683);
        icon = itemView.findViewById(com.pelvorix.android.pop.R.id.file_icon);
        checkBox = itemView.findViewById(R.id.checkbox);
        // Not clickable, so taps reach itemView and its click handler decides whether to toggle.
        checkBox.setClickable(false);
        checkBox.setChecked(false);
        label = itemView.findViewById(androidx.preference.R.id.message);

    }
}
