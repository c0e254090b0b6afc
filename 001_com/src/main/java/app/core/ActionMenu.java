/*
 * Builds the four action-bar menu entries (paste, new, cancel, view) and connects each one to the
 * FileExplorerActivity that owns the menu. The constructor sets the item ids before it fills the
 * menuItems table, and both fields are inherited from MenuSet. Paste and new do not act inside the
 * click handler itself. They pass a Runnable for the current path to
 * DocumentTreeHelper.runWithPermission, and the real work happens in that Runnable.
 */
package app.core;

import android.view.MenuItem;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;

import java.util.Hashtable;
import java.util.Map;

public class ActionMenu extends MenuSet{
	private FileExplorerActivity activity = null;

	public ActionMenu(FileExplorerActivity activity) {
		this.activity = activity;
		// The order of the ids sets the order of the items, and each id must match a key that
		// initMenuItems puts into menuItems.
		itemIds = new String[]{"paste", "new", "cancel", "view"};
		initMenuItems();
	}

	/**
	 * Each call creates a fresh table, so calling it again rebuilds all four items and discards
	 * the listeners set up earlier.
	 */
	public void initMenuItems() {
		menuItems = new Hashtable<String, ExplorerMenuItem>();

		ExplorerMenuItem pasteItem = new ExplorerMenuItem(
				R.drawable.ic_paste, activity.getString(R.string.menu_past));
		pasteItem.setClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// If the current location can't take a paste, the user sees a toast and the click
				// still counts as handled, so paste mode stays on.
				if (!activity.isPasteSupported()) {
					activity.showToast(R.string.operation_not_support);
					return true;
				}
				DocumentTreeHelper.runWithPermission("s2", activity, activity.getCurrentPath(), new Runnable() {
					@Override
					public void run() {
						// The clipboard files are pasted first. Then the selection is cleared,
						// grid selection mode is switched off (skipped when no grid is shown), and
						// paste mode ends last.
						activity.pasteFiles(activity.getClipboardFiles());
						activity.clearSelection();
						FeaturedGridViewWrapper gridView = activity.getCurrentGridView();
						if (gridView != null) {
							gridView.setSelectionMode(false);
						}
						activity.exitPasteMode();
					}
				});
				return true;
			}
		});
		menuItems.put("paste", pasteItem);

		ExplorerMenuItem newItem = new ExplorerMenuItem(
				R.drawable.ic_new, activity.getString(R.string.menu_new));
		newItem.setClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				DocumentTreeHelper.runWithPermission("s1", activity, activity.getCurrentPath(), new Runnable() {
					@Override
					public void run() {
						activity.showNewFileDialog(activity.getCurrentPath(), true);
					}
				});
				return true;
			}
		});
		menuItems.put("new", newItem);

		ExplorerMenuItem cancelItem = new ExplorerMenuItem(
				R.drawable.ic_cancel, activity.getString(R.string.operation_cancel));
		cancelItem.setClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Cancel only leaves paste mode and does not touch the clipboard contents.
				activity.exitPasteMode();
				return true;

			}
		});
		menuItems.put("cancel", cancelItem);

		ExplorerMenuItem viewItem = new ExplorerMenuItem(R.drawable.view_mode_grid, activity.getString(R.string.view_mode));
		viewItem.setClickListener(menuItem -> {
			activity.showViewModeDialog();
			return true;
		});
		menuItems.put("view", viewItem);

	
	}


	
}
