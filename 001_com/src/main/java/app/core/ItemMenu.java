/*
 * Base for menu entries whose refresh opens an action dialog. The dialog lists a subset of four
 * actions, chosen by whether the entry's path is already among the activity's path entries,
 * whether it is a home entry, and whether a shortcut intent exists. A tap is mapped back to one of
 * the four actions. Subclasses supply the shortcut intent and its icon.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.shortcut.ShortcutHelper;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.util.CommonUtils;

public abstract class ItemMenu extends MenuEntry {

	public ItemMenu(String key, String title) {
		super(null, key, title);
	}

	abstract Intent createShortcutIntent();
	
	abstract int getIconResId();

	@Override
	public void onRefresh(final Handler handler, final int arg1, final int arg2) {
		if ("net://".equals(getKey())) {
			return;
		}

		final AppSettings settings = AppSettings.getInstance();
		final FileExplorerActivity activity = FileExplorerActivity.getInstance();
		final String key = getKey();

		final boolean homeEntry = "#home_page#".equals(key) || "#home#".equals(key);
		AppDialog.Builder builder = new AppDialog.Builder(activity);
		builder.setTitle(getTitle());
		final AppDialog dialog = builder.create();

		// For #home# the stored "Market" setting stands in for the key in the list check, and a
		// null value hides the first two actions.
		final String realKey = "#home#".equals(key) ? settings.getString("Market") : key;

		final boolean inList = FileExplorerActivity.containsPath(activity.getPathEntries(), realKey);
		boolean ableToCreateShortcut = createShortcutIntent() != null;
		// Full action order: 0 sends message 102, 1 sends 101, 2 resets the home page and 3
		// creates a shortcut. Action 0 is offered only when the key is already listed, actions 0
		// and 1 only for a non-null key, 2 only for home entries and 3 only when a shortcut intent
		// exists.
		String[] ids = realKey == null ? new String[0] : inList ? new String[] { activity.getString(2131822536), activity.getString(2131822537) }
				: new String[] { activity.getString(2131822537) };

		if (homeEntry) {
			ids = CommonUtils.copyOf(ids, ids.length + 1);
			ids[ids.length - 1] = activity.getString(2131823267);
		}
		if (ableToCreateShortcut) {
			ids = CommonUtils.copyOf(ids, ids.length + 1);
			ids[ids.length - 1] = activity.getString(2131822209);
		}
		dialog.setItems(ids, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface d, final int i) {
				// map the shown position back to the full action list
				int which = i;
				if (inList)
					;
				else {
					which++;
				}

				if (realKey != null)
					;
				else {
					which++;
				}

				if (which != 2 || homeEntry)
					;
				else {
					which++;
				}

				if (which == 0) {
					final Message msg = new Message();
					msg.what = 102;
					msg.arg1 = arg1;
					msg.arg2 = arg2;
					handler.sendMessage(msg);
				} else if (which == 1) {
					final Message msg = new Message();
					msg.what = 101;
					msg.arg1 = arg1;
					msg.arg2 = arg2;
					handler.sendMessage(msg);
				} else if (which == 2) {
					// Resets using the entry's own key, not the resolved realKey.
					if (ItemMenu.this.getKey().equals("#home_page#"))
						settings.resetPage("#home_page#");
					else if (ItemMenu.this.getKey().equals("#home#"))
						settings.resetPage("#home#");
				} else if (which == 3) {
					// The intent is created again here instead of reusing the one tested when the
					// list was built.
					ShortcutHelper.createShortcut(activity, createShortcutIntent(), getTitle(), Intent.ShortcutIconResource.fromContext(activity, getIconResId()));
				}
				d.dismiss();
			}
		});
		dialog.setSelectable(false);
		dialog.show();
	}

}
