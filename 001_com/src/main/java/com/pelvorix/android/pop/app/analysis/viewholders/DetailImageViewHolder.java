/*
 * Fills one image or image-folder cell, in a list or a grid, with the same selection checkbox
 * rules as DetailFileViewHolder. Callers set the column count, item width and grid mode through
 * the setters before calling bindImage. bindImage sizes the cell, loads the icon (from a cover
 * file for folders), and sets the title with an optional item count.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.preference.R;

import com.pelvorix.android.pop.app.analysis.fragments.AbsAnalysisResultDetailFrament;
import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.view.ImageFileGridViewWrapper;
import com.pelvorix.fs.FileObject;

public class DetailImageViewHolder extends DetailFileViewHolder {
    protected int columnCount;
    protected int itemWidth;
    protected boolean gridMode = false;

    public DetailImageViewHolder(View itemView) {
        super(itemView, null);
    }

    /**
     * Builds "title(count)" with the name at 15dip and the bracketed count at 12dip. For example,
     * "Camera" and 12 give "Camera(12)", with characters 0 to 5 large and 6 to 9 small.
     */
    private SpannableString formatTitleWithCount(String title, Object count) {
        String displayName = title + "(" + count + ")";
        SpannableString s = new SpannableString(displayName);

        s.setSpan(new AbsoluteSizeSpan(15, true), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(12, true), title.length(), displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    @Override
    public void findViews() {
        icon = itemView.findViewById(2131299629);
        title = itemView.findViewById(R.id.message);
        checkBox = itemView.findViewById(androidx.appcompat.R.id.checkbox);
    }

    public void bindImage(int posotion, AbsAnalysisResultDetailFrament.PermissionItem uif, boolean mode) {
        FileObject fileObject = uif.file;

        itemView.setBackgroundResource(2131230937);
        itemView.setFocusable(true);

        // The cell is square at itemWidth. In grid mode the same params object is then given a
        // wrapped height.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        itemView.setLayoutParams(p);
        if (gridMode) {
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int paddingLeft = itemView.getResources().getDimensionPixelOffset(2131165403);
            int paddingNormal = itemView.getResources().getDimensionPixelOffset(2131165460);
            // Edge cells get paddingLeft on their outer side, and inner sides get paddingNormal.
            // With columnCount 3, position 3 is a left edge and position 5 is a right edge, since
            // 6 % 3 is 0. columnCount must be non-zero before a grid bind, or the modulo throws.
            boolean isLeftEdge = (posotion % columnCount == 0);
            boolean isRightEdge = ((posotion + 1) % columnCount == 0);
            itemView.setPadding(isLeftEdge ? paddingLeft : paddingNormal, paddingNormal, isRightEdge ? paddingLeft : paddingNormal, paddingNormal);

            // Keeps the icon square: the cell width less one paddingLeft and one paddingNormal.
            int iconWidth = p.width - paddingLeft - paddingNormal;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
            icon.setLayoutParams(lp);
        }
        // only the icon uses the cover file; the title still comes from the item itself
        FileObject iconFile = fileObject;
        if (fileObject.getFileType().isDirectory()) {
            FileObject v = ImageFileGridViewWrapper.resolveThumbnailFile(fileObject, false);
            if (v != null) {
                iconFile = v;
            }
        }
        IconLoader.loadIconWithDefault(iconFile, icon, 2131231722);

        // With a count, the title is ellipsized in the middle so the trailing count stays visible
        // on long names.
        Object itemCount = fileObject.getExtra("item_count");
        if (itemCount != null) {
            title.setText(formatTitleWithCount(fileObject.getName(), itemCount));
            title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        } else {
            title.setText(fileObject.getName());
            title.setEllipsize(TextUtils.TruncateAt.END);
        }

        checkBox.setClickable(false);
        checkBox.setChecked(uif.selected);
        checkBox.setVisibility(mode ? View.VISIBLE : View.GONE);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }
}
