/*
 * Holds the header row of one group of duplicate files, showing the group's total size and how
 * many files it holds.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.R;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.analysis.fragments.DuplicateFileListFragment;
import com.pelvorix.fs.util.FileUtils;

public class DuplicateCategoryHolder extends RecyclerView.ViewHolder {
    private TextView titleText;
    private TextView countText;

    /**
     * Public and not touched by bind, so their listeners and checked state are left to the code
     * that uses this holder.
     */
    public CheckBox checkBox;
    public View selectArea;
    public View arrowView;

    public DuplicateCategoryHolder(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(2131299353);
        countText = itemView.findViewById(2131297704);
        checkBox = itemView.findViewById(R.id.checkbox);
        selectArea = itemView.findViewById(2131297336);
        arrowView = itemView.findViewById(com.pelvorix.android.pop.R.id.arrow);
    }

    @SuppressLint("SetTextI18n")
    public void bind(DuplicateFileListFragment.DuplicateFileItem category) {
        titleText.setText(FileUtils.formatSize(category.groupSize));
        // The file count is passed to the format string as text, for example "4" for four files.
        countText.setText(itemView.getContext().getString(2131821922, String.valueOf(category.fileCount)));
    }
}
