/*
 * Extends the file row with a second date line and a badge that shows when the file's path,
 * lowercased, starts with any prefix in DuplicateFileListFragment.systemDirs. The parent
 * constructor runs this class's findViews before its own field initializers would run, so
 * dateText2 and duplicateBadge must keep having none, or they would be reset to null after super()
 * returns.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.app.analysis.fragments.AbsAnalysisResultDetailFrament;
import com.pelvorix.android.pop.app.analysis.fragments.DuplicateFileListFragment;

public class DetailDuplicateFileViewHolder extends DetailFileViewHolder {
    protected TextView dateText2;
    protected TextView duplicateBadge;

    public DetailDuplicateFileViewHolder(View itemView, String sortMode) {
        super(itemView, sortMode);
    }

    @Override
    public void bind(AbsAnalysisResultDetailFrament.PermissionItem uif, boolean mode) {
        super.bind(uif, mode);
        dateText2.setText(dateFormat.format(uif.file.lastModified()));

        String name = uif.file.getPath().toLowerCase();

        // Hidden first so a recycled row doesn't keep the badge from an earlier file.
        duplicateBadge.setVisibility(View.GONE);
        for (String type : DuplicateFileListFragment.systemDirs) {
            if (name.startsWith(type)) {
                duplicateBadge.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        dateText2 = itemView.findViewById(2131298229);
        duplicateBadge = itemView.findViewById(2131299540);
    }
}
