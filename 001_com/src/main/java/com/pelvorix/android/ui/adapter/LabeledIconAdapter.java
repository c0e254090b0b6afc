package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FileGridViewWrapper;

/**
 * The view-mode dialog's nine choices, row by row icons, list and details, each with its label;
 * the cell of the current page's mode is shown selected.
 */
public class LabeledIconAdapter extends IconGridAdapter {

    private static final int[] ROW_LABELS = {R.string.view_mode_grid, R.string.view_mode_list, R.string.view_mode_detail};

    protected int selectedIndex = -1;

    public LabeledIconAdapter(Context context) {
        super(context);
        icons = new int[]{R.drawable.view_mode_grid, R.drawable.view_mode_grid, R.drawable.view_mode_grid,
                R.drawable.view_mode_list, R.drawable.view_mode_list, R.drawable.view_mode_list,
                R.drawable.view_mode_detail, R.drawable.view_mode_detail, R.drawable.view_mode_detail};
        refreshSelection();
    }

    /** Choices 0 to 2 are grids of rising density (modes 0 to 2), the others a list (mode 7). */
    public static int viewModeOf(int position) {
        return position < 3 ? position : 7;
    }

    /** Selects the first choice of the current page's mode. */
    public void refreshSelection() {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        FileGridViewWrapper page = explorer != null ? explorer.getCurrentPage() : null;
        selectedIndex = page == null ? -1 : page.getViewMode() < 3 ? page.getViewMode() : 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);
        TextView label = convertView.findViewById(R.id.id_7f09066a);
        label.setText(context.getString(ROW_LABELS[position / 3]) + " " + (position % 3 + 1));
        convertView.setSelected(position == selectedIndex);
        return convertView;
    }
}
