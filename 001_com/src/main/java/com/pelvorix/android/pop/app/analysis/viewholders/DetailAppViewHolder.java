/*
 * Fills one app row in an analysis result list, reusing the views that DetailFileViewHolder finds
 * but taking its data from a FileItem. Unlike the parent's bind, it ignores selection: the
 * background and the checkbox look are fixed, and the label shows the item's own detail text.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.pelvorix.android.pop.app.analysis.fragments.AbsAnalysisResultDetailFrament;
import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.fs.util.FileUtils;

import app.core.FileItem;

public class DetailAppViewHolder extends DetailFileViewHolder {
    public DetailAppViewHolder(Context context, View itemView, String sortMode) {
        super(itemView, sortMode);
    }

    /**
     * Expects uif.file to be a FileItem, because the cast fails otherwise. It also expects a
     * non-null sortMode for the equals check below.
     */
    public void bindApp(AbsAnalysisResultDetailFrament.PermissionItem uif) {
        FileItem fileObject = (FileItem) uif.file;

        itemView.setBackgroundResource(2131230873);

        checkBox.setClickable(false);
        checkBox.setButtonDrawable(2131232103);

        IconLoader.loadIcon(fileObject, icon);

        title.setText(fileObject.getName());

        long filesize = fileObject.length();
        // In "internal_storage" mode the internal storage size replaces length(). A negative size
        // from either source is shown as 0.
        if (sortMode.equals("internal_storage")) {
            filesize = fileObject.getInternalStorageSize();
        }

        if (filesize < 0) {
            filesize = 0;
        }
        sizeText.setText(FileUtils.formatSize(filesize));

        dateText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        dateText.setText(fileObject.getDetailText());
    }
}
