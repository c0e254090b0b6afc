/*
 * Builds a bookmark dialog around a NaviListView and saves new bookmark paths through AppSettings.
 * The constructor runs setup once. Setup inflates the layout, gives a BookmarkAdapter a Handler to
 * post messages to, and creates the AppDialog that show, dismiss and setOnDismissListener delegate
 * to. New bookmarks come either from that Handler (group 2) or from a directory picker opened by
 * tapping group 0. Both routes go through addBookmark, which normalizes the path, applies the size
 * and duplicate rules and saves the whole list.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.adapter.BookmarkAdapter;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;

import java.util.List;
import java.util.Map;

public class BookmarkManager {
    private Context context;
    private AppDialog dialog;
    /**
     * Package-visible and shared with the Handler, which reloads it after a bookmark from group 2
     * is accepted.
     */
    BookmarkAdapter adapter;

    public BookmarkManager(Context context, Map<String, String> bookmarkSet, Map<String, Integer> bookmarkIcon) {
        this.context = context;
        setup(bookmarkSet, bookmarkIcon);
    }

    private void setup(Map<String, String> bookmarkSet, Map<String, Integer> bookmarkIcon) {

        LayoutInflater inflater = ThemedLayoutInflater.from(context);
        View view = inflater.inflate(2131493105, null);
        final NaviListView naviList = view.findViewById(2131297967);
        // The no-argument Handler binds to the Looper of the constructing thread, so
        // BookmarkManager must be created on a thread that has one. msg.what carries the group
        // position, arg1 the child position and arg2 a flag read only by group 1.
        Handler clickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int groupPosition = msg.what;
                int childPosition = msg.arg1;
                // In group 1 an arg2 of 0 collapses the groups; other arg2 values are ignored.
                if (groupPosition == 1) {
                    if (msg.arg2 == 0) {
                        naviList.collapseGroups();
                    }
                } else if (groupPosition == 2) {
                    String path = (String) msg.obj;
                    if (addBookmark(path)) {
                        adapter.reload();
                    }
                }
            }
        };
        adapter = new BookmarkAdapter(context, clickHandler, bookmarkSet, bookmarkIcon);
        naviList.setAdapter(adapter);

        naviList.setItemsCanFocus(true);
        // Only a click on group 0 opens the picker; clicks on other groups go straight to the
        // default handling.
        naviList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                if (groupPosition == 0) {
                    final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
                    // Accepts only directories. Names starting with a dot pass only when hidden
                    // files are shown, a setting read once when the picker opens.
                    FileObjectFilter filter = new FileObjectFilter() {

                        @Override
                        public boolean accept(FileObject f) {

                            return (!f.getName().startsWith(".") || showHidden) && f.getFileType().isDirectory();
                        }
                    };
                    // The mode is -1 unless AppFlags.limitedNavigation is set, then -2; the same
                    // value goes to both the constructor and setNavigationMode.
                    int navigation = -1;
                    if (AppFlags.limitedNavigation) {
                        navigation = -2;
                    }
                    final DirectoryPickerDialog chooser = new DirectoryPickerDialog(context, AppPaths.getRootPath(), filter, navigation);
                    chooser.setShowFiles(false);
                    chooser.setFolderSelectable(true);

                    chooser.setNegativeButton(context.getString(2131821184), null);

                    chooser.setNavigationMode(navigation);

                    chooser.setTitle(context.getString(2131821282));
                    // On success both the picker and this bookmark dialog close. When addBookmark
                    // rejects the path it has already shown a toast, and both dialogs stay open so
                    // another folder can be picked.
                    chooser.setPositiveButton(context.getString(2131821189), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String path = chooser.getSelectedFile().getDisplayPath();
                            if (addBookmark(path)) {
                                dialog.dismiss();
                                dismiss();
                            }
                        }
                    });
                    chooser.show();
                }
                // Returning false leaves the click unconsumed, so the ExpandableListView still
                // expands or collapses the tapped group, group 0 included.
                return false;
            }
        });

        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(2131821247);
        dialog = builder.create();
    }

    /**
     * Returns true only when the path was appended and the list saved. Null returns false
     * silently; a full list or a duplicate returns false after a long toast.
     */
    public boolean addBookmark(String path) {
        if (path == null) {
            return false;
        }
        // Ordinary paths get a trailing slash, so "/sdcard/Download" is stored as
        // "/sdcard/Download/" and then matches an existing "/sdcard/Download/" in the duplicate
        // test. Special paths and paths already ending in / or # are kept as given.
        if (!PathUtils2.isSpecialPath(path) && !(path.endsWith("/") || path.endsWith("#"))) {
            path += "/";
        }

        List<String> bookmark = AppSettings.getInstance().getBookmarks();
        // The cap is checked before the duplicate test, so with 12 stored entries even an existing
        // path gets the too-many toast.
        if (bookmark.size() >= 12) {
            // too many bookmarks
            ToastUtils.show(context, 2131823438, Toast.LENGTH_LONG);
            return false;
        } else if (bookmark.contains(path)) {
            // already existed
            ToastUtils.show(context, 2131822333, Toast.LENGTH_LONG);
            return false;
        }
        // The whole list, with the new entry at its end, is written back through saveBookmarks.
        bookmark.add(path);
        AppSettings.getInstance().saveBookmarks(bookmark);
        return true;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }
}
