/*
 * Binds a LocalFileState to a square image tile with a selection checkbox. It follows the same
 * selection rules as the app row: the checkbox is visible only in selection mode, mirrors and
 * writes back state.reverse, and reports changes to state.sortOption. A tap opens the file or
 * directory outside selection mode and toggles it inside; a long press checks it. The tile's size
 * is set by FileTransferClassifyAdapter, not here.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.R;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FileTransferPageView;

import app.core.LocalFileState;

public class FileTransferClassifyImageHolder extends FileTransferViewHolder {

    public ImageView thumbnail;

    public FileTransferClassifyImageHolder(Context context) {
        super(context, 2131493251);
    }

    @Override
    public void bind(Object item) {
        // Cleared so that restoring this row's checked state below does not trigger the previous
        // item's listener.
        checkBox.setOnCheckedChangeListener(null);
        final LocalFileState state = (LocalFileState) item;
        IconLoader.loadIcon(state, thumbnail);
        if (FileTransferPageView.isSelectionMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Shows the stored selection before the new listener is attached.
        checkBox.setChecked(state.reverse);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                state.reverse = checked;
                if (state.sortOption != null) {
                    state.sortOption.onSelectionChanged(state, checked, null);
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
                    // Toggles through the checkbox so the listener records the change and notifies
                    // sortOption.
                    checkBox.setChecked(!state.reverse);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Selects the tile and reports the long press as handled, whatever the selection
                // mode.
                checkBox.setChecked(true);
                return true;
            }
        });
    }

    @Override
    protected void initViews(View view) {
        // Runs during base-class construction. thumbnail has no initializer, so this assignment
        // survives and the adapter can resize it later.
        thumbnail = (ImageView) itemView.findViewById(com.pelvorix.android.pop.R.id.file_icon);
        checkBox = itemView.findViewById(R.id.checkbox);
        // Taps fall through to itemView instead of toggling the box directly.
        checkBox.setClickable(false);
        checkBox.setChecked(false);
    }
}
