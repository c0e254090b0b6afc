/*
 * Wraps a stored favorite as a menu entry: a click opens it, and a refresh shows a dialog of only
 * the actions that apply to it. onRefresh fills two parallel arrays, the visible labels and fixed
 * action codes 0 to 4, so the listener can map a tapped row back to its action however many rows
 * were skipped. Opening in a new tab and adding to bookmarks are not done here; they go to the
 * caller's handler as messages 102 and 101 carrying the caller's arg1 and arg2.
 */
package app.core;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.favorite.FavoriteManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.FileInfoDialog;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;

import java.util.Arrays;

public class FavoriteActionDialog extends MenuEntry {

    private com.pelvorix.android.pop.app.favorite.Favorite favorite;

    /**
     * The entry's title, key (the favorite's path) and icon are taken from the favorite at
     * construction.
     */
    public FavoriteActionDialog(com.pelvorix.android.pop.app.favorite.Favorite favorite) {
        this.favorite = favorite;
        this.title = favorite.getTitle();
        this.key = favorite.getPath();
        this.icon = favorite.getIcon();
    }

    @Override
    public void onClick() {
        favorite.open();
    }

    @Override
    public void onRefresh(final Handler handler, final int arg1, final int arg2) {
        final FileExplorerActivity activity = FileExplorerActivity.getInstance();
        boolean showOpenTab = FileExplorerActivity.canOpenInNewTab(activity.getCurrentPanel(), getKey());
        // Only directories get the new-tab and bookmark options; a file turns both off.
        boolean showAddBookmark = favorite.isDir();
        if (!showAddBookmark) {
            showOpenTab = false;
        }

        boolean addToBookmarks = showAddBookmark;
        // Bookmarking is also hidden when the favorite and the current panel's path are both
        // special paths.
        if (PathUtils2.isSpecialPath(getKey())) {
            if (PathUtils2.isSpecialPath(activity.getCurrentPanel().getCurrentPath())) {
                addToBookmarks = false;
            }
        }

        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setTitle(getTitle());

        final AppDialog dialog = builder.create();

        // At most five actions are added, so ten slots is enough; index ends as the number of rows
        // shown.
        final int[] actionMap = new int[10];
        final String[] actions = new String[10];

        int index = 0;

        if (showOpenTab) {
            actions[index] = activity.getString(R.string.label_open_new_tab);
            actionMap[index] = 0;
            index++;
        }

        if (addToBookmarks) {
            actions[index] = activity.getString(R.string.label_add_to_bookmarks);
            actionMap[index] = 1;
            index++;
        }

        // Edit is offered only for favorites without a virtual key.
        if (favorite.getVirtualKey() == null) {
            actions[index] = activity.getString(R.string.menu_edit);
            actionMap[index] = 2;
            index++;
        }

        actions[index] = activity.getString(R.string.menu_info);
        actionMap[index] = 3;
        index++;

        actions[index] = activity.getString(R.string.remove_fav);
        actionMap[index] = 4;
        index++;

        // Only the first index labels are passed, so the unused null slots never appear as rows.
        dialog.setItems((String[]) CommonUtils.copyOf(actions, index), 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which is the row position, so it is translated through actionMap; for example, a
                // file favorite with no virtual key shows Edit, Info and Remove, so row 1 maps to
                // code 3, Info.
                int action = actionMap[which];

                if (action == 0) {
                    Message msg = new Message();
                    msg.what = 102;
                    msg.arg1 = arg1;
                    msg.arg2 = arg2;
                    handler.sendMessage(msg);
                } else if (action == 1) {
                    Message msg = new Message();
                    msg.what = 101;
                    msg.arg1 = arg1;
                    msg.arg2 = arg2;
                    handler.sendMessage(msg);
                } else if (action == 2) {
                    FavoriteEditor.edit(activity, favorite, null);
                } else if (action == 3) {
                    // Virtual paths are shown through a NamedPath of the title and key; other
                    // paths are converted to a file object first.
                    if (PathUtils2.isVirtualPath(getKey())) {
                        new FileInfoDialog(
                                activity,
                                new NamedPath(getTitle(), getKey())
                        ).show();
                    } else {
                        new FileInfoDialog(
                                activity,
                                PathUtils2.toFileObject(getKey()),
                                false
                        ).show();
                    }
                } else if (action == 4) {
                    // The favorite is placed in a FileObject array, so Favorite must be a
                    // FileObject for this to compile.
                    FavoriteManager.getInstance()
                            .removeFavorites(Arrays.asList(new FileObject[] { favorite }));
                }

                // Every choice closes the dialog after its action, including the handler-message
                // cases.
                dialogInterface.dismiss();
            }
        });

        dialog.setSelectable(false);
        dialog.show();
    }
}
