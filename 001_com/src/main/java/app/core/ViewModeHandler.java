package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.ui.autobackup.activity.FileSelection;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.fs.FileObject;

import java.util.List;

/**
 * What a mode of the backup folder chooser does with the grid's items, clicks, selection, title
 * button and back key; a mode leaves to the grid whatever it does not handle.
 */
public abstract class ViewModeHandler {

    /** Fills the grid with the mode's items. */
    public abstract void loadItems();

    /** Sets the title button's text and state. */
    public void updateActionButton() {
    }

    public void onTitleClick() {
    }

    public boolean onBackPressed() {
        return false;
    }

    /** True when the mode took the click. */
    public boolean onItemClick(RecyclerView parent, View view, int position) {
        return false;
    }

    public boolean onItemLongClick(RecyclerView parent, View view, int position, boolean isSlide,
                                   boolean isIncrease) {
        return false;
    }

    public boolean shouldInterceptHolder(FeaturedGridViewWrapper.BaseViewHolder holder, int position) {
        return false;
    }

    /** Keeps the mode's selection while the screen saves its state. */
    public void saveSelection(FileSelection selection) {
    }

    /** Selects again, among the items loaded, what the mode had selected. */
    public void restoreSelection(List<FileObject> items) {
    }

    public void onSelectionChanged(List<FileObject> selection) {
    }

    public void setSelectionMode(boolean selectionMode) {
    }

    public void bindDetailItem(FileGridViewWrapper.DetailItemViewHolder holder, int position) {
    }

    /** The text the empty grid shows. */
    public void applyTitle(TextView title) {
    }

    /** Whether as many items as the limit are selected already. */
    public boolean isLimitReached(int limit) {
        return false;
    }
}
