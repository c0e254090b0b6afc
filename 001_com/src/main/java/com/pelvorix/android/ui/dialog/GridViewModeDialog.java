/*
 * Narrows the generic view-mode dialog to two top choices and reuses the parent's layout and
 * bottom grid. Its initViews replaces the parent's and runs from the ViewModeDialog constructor.
 * It fills the shared protected fields that the parent's bindBottomRow and applyDisabledState then
 * use. The preselected choice depends on whether the current grid path is a detail path, and on
 * restricted paths two bottom columns are greyed out.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.work.R;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.IconGridAdapter;
import com.pelvorix.android.ui.adapter.LabeledIconAdapter;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.FileGridViewWrapper;

public class GridViewModeDialog extends ViewModeDialog {

    /**
     * Must stay without an initializer. initViews assigns it during the superclass constructor,
     * and a field initializer would run afterwards and reset it.
     */
    private LabeledIconAdapter gridAdapter;

    public GridViewModeDialog(Context context) {
        super(context);
    }

    /**
     * Lets the adapter fill the existing slot view for the position and forwards clicks straight
     * to iconListener, with no statistics logging.
     */
    private void bindIconItem(View item, int position) {
        View view = gridAdapter.getView(position, item, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != iconListener) {
                    iconListener.onIconClick(position);
                }
            }
        });
    }

    /**
     * Fills only the first top row. Slots 0 and 1 get their own icon and label, set after the
     * adapter has filled them, and the third slot is hidden.
     */
    private void setupOptions(View group) {

        View item = group.findViewById(2131297523);
        bindIconItem(item, 0);
        ImageView imageIcon = item.findViewById(R.id.icon);
        imageIcon.setImageResource(2131231793);
        TextView labelView = item.findViewById(2131297898);
        labelView.setText(2131821895);

        item = group.findViewById(2131297524);
        bindIconItem(item, 1);
        imageIcon = item.findViewById(R.id.icon);
        imageIcon.setImageResource(2131231795);
        labelView = item.findViewById(2131297898);
        labelView.setText(2131821045);

        item = group.findViewById(2131297525);
        item.setVisibility(View.GONE);

    }

    /**
     * Replaces the parent's setup entirely and runs inside the ViewModeDialog constructor, before
     * this class's constructor body.
     */
    @Override
    protected void initViews() {
        LayoutInflater inflater = ThemedLayoutInflater.from(mContext);
        ScrollView view = (ScrollView) inflater.inflate(2131493106, null);

        topGroup = view.findViewById(2131299639);
        topGroupFirst = topGroup.findViewById(2131298788);
        topGroupSecond = topGroup.findViewById(2131298789);
        topGroupThird = topGroup.findViewById(2131298790);
        // Only the first top row is used, so the other two rows are hidden.
        topGroupSecond.setVisibility(View.GONE);
        topGroupThird.setVisibility(View.GONE);

        gridAdapter = new LabeledIconAdapter(mContext) {
            @Override
            public void refreshSelection() {
                FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                FileGridViewWrapper gridView = null;
                if (explorer != null) {
                    gridView = explorer.getCurrentGridView();
                }
                if (gridView != null) {
                    if (GridViewModeDialog.this.mContext instanceof FileExplorerActivity) {
                        String path = gridView.getPath();
                        if (PathUtils2.isGridDetailPath(path)) {
                            selectedIndex = 1;
                        } else {
                            selectedIndex = 0;
                        }
                    }
                } else {
                    selectedIndex = 0;
                }
            }
        };
        // Called once so the initial selection is set before the slots are bound.
        gridAdapter.refreshSelection();
        setupOptions(topGroupFirst);

        bottomGroup = view.findViewById(2131299083);
        bottomFirst = bottomGroup.findViewById(2131298788);
        bottomSecond = bottomGroup.findViewById(2131298789);

        bottomAdapter = new IconGridAdapter(mContext);

        bindBottomRow(bottomFirst, 0);
        bindBottomRow(bottomSecond, 1);

        setContentView(view);
        // scrollbar
        view.setScrollbarFadingEnabled(false);

        // The single | evaluates both settings; the bottom grid and its divider stay visible when
        // either one is true.
        if (!(AppSettings.getInstance().isExtraOptionsEnabled() | AppSettings.getInstance().isExtraOptionsUnlocked())) {
            bottomGroup.setVisibility(View.GONE);
            View divider = view.findViewById(2131299084);
            divider.setVisibility(View.GONE);
        }

        String path = FileExplorerActivity.getInstance() != null ? FileExplorerActivity.getInstance().getCurrentPath() : null;
        // On restricted paths bottom columns 1 and 2 are greyed out in both rows, which needs the
        // bottom fields assigned above.
        if (path != null && PathUtils2.isRestrictedPath(path)) {
            applyDisabledState(1);
            applyDisabledState(2);
        }
    }
}
