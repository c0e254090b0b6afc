/*
 * Holds the views of one file row in an analysis result list and fills them from a PermissionItem.
 * The constructor calls findViews, which subclasses override to look up their own view ids. On
 * each reuse, bind sets the background, icon, name, size, a date or path label and the checkbox.
 * sortMode, fixed at construction, picks what the label shows.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.analysis.fragments.AbsAnalysisResultDetailFrament;
import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.fs.util.FileUtils;

import java.text.DateFormat;

public class DetailFileViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon, iconOverlay;
    public TextView title, sizeText, dateText;
    public CheckBox checkBox;
    /** The row's action button, on rows that have one (folders). */
    public View actionButton;
    /**
     * Read from AppSettings once per holder, so a later change to the date format shows only in
     * holders created afterwards.
     */
    protected DateFormat dateFormat = AppSettings.getInstance().getDateFormat();
    protected String sortMode;

    public DetailFileViewHolder(View itemView, String sortMode) {
        super(itemView);
        this.sortMode = sortMode;
        findViews();
    }

    public void bind(AbsAnalysisResultDetailFrament.PermissionItem uif, boolean mode) {
        if (uif.selected) {
            itemView.setBackgroundResource(2131230872);
        } else {
            itemView.setBackgroundResource(2131230873);
        }
        itemView.setFocusable(true);

        IconLoader.loadIcon(uif.file, icon);

        title.setText(uif.file.getName());

        long filesize = uif.file.length();

        // Zero and negative lengths are both displayed as 0.
        if (filesize <= 0) {
            filesize = 0;
        }

        sizeText.setText(FileUtils.formatSize(filesize));

        String labelStr = null;
        // Only "newcreate" and "longtime" show the modified date, aligned to the end. Any other
        // mode, null included, shows the full path aligned to the start.
        if (sortMode != null && (sortMode.equals("newcreate") || sortMode.equals("longtime"))) {
            labelStr = dateFormat.format(uif.file.lastModified());
            dateText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        } else {
            labelStr = uif.file.getPath();
            dateText.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        }
        dateText.setText(labelStr);

        checkBox.setClickable(false);
        checkBox.setChecked(uif.selected);
        // The checkbox appears only when mode is true, and because it is not clickable it only
        // mirrors uif.selected.
        checkBox.setVisibility(mode ? View.VISIBLE : View.GONE);
    }

    public void findViews() {
        icon = itemView.findViewById(2131296477);
        title = itemView.findViewById(2131296478);
        sizeText = itemView.findViewById(2131296480);
        dateText = itemView.findViewById(2131296479);
        checkBox = itemView.findViewById(2131296476);
    }
}
