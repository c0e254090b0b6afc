/*
 * Builds the left navigation drawer and keeps it current: an expandable NaviListView with a
 * theme-toggle header, an adapter of menu groups, and group expansion restored from stored
 * preferences. setupListView does all of this. It runs from the constructor, from the
 * LeftNaviManager refresh callback and from onAccountStateChanged, so it adds the header only once
 * and removes each listener before adding it. Taps on entries reach NaviListHandler as messages:
 * what selects the action, and arg1/arg2 give the group and child position. The handler resolves
 * the MenuEntry through the adapter and passes the work to FileExplorerActivity. release
 * unregisters the three listeners and destroys the adapter.
 */
package com.pelvorix.android.pop.app.leftnavigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.app.account.util.AccountStateManager;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import app.core.BluetoothSessionManager;
import app.core.MenuEntry;
import app.core.PremiumManager;
import app.core.ThemeListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class LeftNavigationController {
    private Context context;
    private NaviListView naviListView;
    private View rootView;
    private LeftPanelCallback expandableAdapter;
    private ThemeManager themeManager;
    /**
     * Registered with PremiumManager in setupListView and removed in release; it is built with
     * this controller.
     */
    private final ThemeListener fileChangeListener = new LeftNaviForwarder(this);
    /**
     * Given to LeftNaviManager so that a navigation refresh rebuilds the whole list through
     * setupListView.
     */
    private final NaviChangeListener refreshCallback = () -> setupListView();
    private final AccountStateManager.AccountStateListener accountListener =
            new LeftNavigationAccountListener(this);


    /**
     * Runs setupListView at once, so context must already be a FileExplorerActivity and rootView
     * must contain R.id.navi_list.
     */
    public LeftNavigationController(Context context, View rootView) {
        this.rootView = rootView;
        this.context = context;
        themeManager = ThemeManager.getInstance();
        setupListView();
    }

    /**
     * Rebuilds the list on every call: a new NaviListHandler and a new LeftPanelCallback adapter
     * replace the previous ones. If the activity is no longer valid, it returns before touching
     * any view and leaves naviListView and expandableAdapter as they were, which is null on the
     * first call.
     */
    private void setupListView() {
        // The cast throws ClassCastException when the controller was built with any other kind of
        // Context.
        FileExplorerActivity activity = (FileExplorerActivity) context;

        if (ESActivity.isActivityInvalid(activity)) {
            return;
        }

        NaviListView lv = (NaviListView) rootView.findViewById(R.id.navi_list);
        lv.setDividerHeight(0);

        naviListView = lv;
        naviListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        naviListView.setVerticalScrollBarEnabled(false);
        naviListView.setFastScrollEnabled(false);
        NaviListHandler naviListHandler =
                new NaviListHandler(naviListView, activity);
        expandableAdapter = new LeftPanelCallback(LeftNavigationController.this.context, naviListHandler);

        // The header outlives rebuilds, so it is inflated and wired only when the list has none
        // yet; the icon chosen here reflects the theme at that moment.
        if (lv.getHeaderViewsCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View header = inflater.inflate(R.layout.leftpanel_navi_header, naviListView, false);
            lv.addHeaderView(header);
            ImageView themeToggle = (ImageView) header.findViewById(R.id.theme_toggle);
            if (themeManager.isLightEnabled()) {
                themeToggle.setImageResource(R.drawable.ic_left_panel_dark);
            } else {
                themeToggle.setImageResource(R.drawable.ic_left_panel_light);
            }
            themeToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean light = themeManager.isLightEnabled();
                    // In light mode the target is the dark skin package; otherwise it is the
                    // application's own package name.
                    final String targetSkin = light
                            ? "com.pelvorix.android.pop.dark"
                            : FexApplication.getInstance().getPackageName();
                    // When switching away from the default theme, the dark skin is installed first
                    // and applied only in the completion callback; every other case applies the
                    // package at once.
                    if (light && ThemeManager.isDefaultTheme(context)) {
                        ThemeManager.installDarkSkin(context, () -> applyPackage(targetSkin));
                    } else {
                        applyPackage(targetSkin);
                    }
                }

                // The dark-mode flag is flipped and the activity notified only when
                // applyThemePackage reports success, so a failed apply leaves both unchanged.
                private void applyPackage(String pkg) {
                    if (themeManager.applyThemePackage(pkg)) {
                        themeManager.toggleDarkMode();
                        activity.onThemeChanged();
                    }
                }
            });
        }

        lv.setAdapter(expandableAdapter);

        lv.setItemsCanFocus(true);

        // The color is set first as a fallback: if looking up the selector's entry name or its
        // themed drawable throws NotFoundException, the exception is ignored and the color stays.
        rootView.setBackgroundColor(themeManager.getColor(R.color.left_background));
        try {
            String bgName = rootView.getResources().getResourceEntryName(R.drawable.navi_common_item_selector);
            rootView.setBackgroundDrawable(
                    themeManager.getDrawableByName(bgName));
        } catch (Resources.NotFoundException e) {
        }

        // Expansion is restored from the keys "group0", "group1" and so on. The last group
        // defaults to expanded and every other group to collapsed, so with four groups and no
        // stored keys only group 3 opens.
        SharedPreferences prof = expandableAdapter.getPreferences();

        for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
            if (i == expandableAdapter.getGroupCount() - 1) {
                if (prof.getBoolean("group" + i, true))
                    lv.expandGroup(i);
            } else if (prof.getBoolean("group" + i, false))
                lv.expandGroup(i);
        }
        // Each listener is removed before it is added, so repeated runs of this method leave one
        // registration per manager rather than one per run.
        PremiumManager.getInstance().removeListener(fileChangeListener);
        PremiumManager.getInstance().addListener(fileChangeListener);
        LeftNaviManager.getInstance().clearListener(refreshCallback);
        LeftNaviManager.getInstance().setListener(refreshCallback);
        AccountStateManager.getInstance().removeListener(accountListener);
        AccountStateManager.getInstance().addListener(accountListener);

        onSetupFinished();
    }

    /**
     * Closes the drawer, then starts one of two settings activities depending on
     * TabletSettingsActivity.isTabletMode, in a new task.
     */
    public static void openSettings(FileExplorerActivity activity) {
        activity.dismissLeftNavigation();
        Intent i = null;
        if (TabletSettingsActivity.isTabletMode(activity)) {
            i = new Intent(activity, PopPreferenceActivity.class);
        } else {
            i = new Intent(activity, TabletSettingsActivity.class);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * Undoes the registrations made by setupListView; a later call to setupListView, for instance
     * through onAccountStateChanged, registers them again.
     */
    public void release() {
        PremiumManager.getInstance().removeListener(fileChangeListener);
        LeftNaviManager.getInstance().clearListener(refreshCallback);
        AccountStateManager.getInstance().removeListener(accountListener);
        if (expandableAdapter != null) {
            expandableAdapter.destroy();
        }
    }

    public LeftPanelCallback getAdapter() {
        return expandableAdapter;
    }

    /**
     * Falls back to rootView while naviListView is still unassigned, as happens when the activity
     * was invalid on the first setup run.
     */
    public View getContentView() {
        return naviListView != null ? naviListView : rootView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Any change in account state rebuilds the adapter, header state and listener registrations
     * through setupListView.
     */
    public void onAccountStateChanged(boolean logined) {
        setupListView();
    }

    private void onSetupFinished() {
    }

    /**
     * Handles tap messages for the list. It holds the list and the activity only weakly, so queued
     * messages do not keep them alive, and it drops a message once either has been collected.
     */
    static class NaviListHandler extends Handler {
        private WeakReference<NaviListView> listRef;
        private WeakReference<FileExplorerActivity> activityRef;

        private NaviListHandler(NaviListView list, FileExplorerActivity activity) {
            listRef = new WeakReference<NaviListView>(list);
            activityRef = new WeakReference<FileExplorerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            final int groupPos = msg.arg1;
            final int childPos = msg.arg2;

            if (null == activityRef) {
                return;
            }

            if (null == listRef) {
                return;
            }

            FileExplorerActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            NaviListView list = listRef.get();

            if (null == list) {
                return;
            }

            // Code 104 notifies the activity only when the adapter has a child at (groupPos,
            // childPos).
            if (type == 104) {
                LeftPanelCallback adapter = ((LeftPanelCallback) list.getExpandableListAdapter());
                MenuEntry entry = adapter.getChild(groupPos, childPos);
                if (entry == null) {
                    return;
                }

                activity.onLeftNavigationAction();
            } else if (type == 105) {
                // Code 105 notifies the activity without looking up an entry.
                activity.onLeftNavigationAction();
            } else if (type == 103) {
                // Toggle the tapped group and collapse the others when it opens
                final boolean expand = !list.isGroupExpanded(groupPos);
                // Works as an accordion. With groups 0 to 3 and group 1 open, tapping group 2
                // gives expand = true, so group 2 opens and group 1 closes. Tapping group 2 again
                // gives expand = false, which closes it and leaves the other groups alone.
                for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {

                    if (i == groupPos) {
                        if (expand) {
                            list.expandGroup(groupPos);
                        } else {
                            list.collapseGroup(groupPos);
                        }
                    } else {
                        if (list.isGroupExpanded(i) && expand) {
                            list.collapseGroup(i);
                        }
                    }
                }
                list.onGroupsChanged();
            } else if (type == 102) {
                // Code 102 opens the entry's target; the work is wrapped in a click listener and
                // handed to activity.runNavigationAction.
                LeftPanelCallback adapter = ((LeftPanelCallback) list.getExpandableListAdapter());
                final MenuEntry entry = adapter.getChild(groupPos, childPos);
                if (entry == null) {
                    return;
                }
                activity.runNavigationAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String path = entry.getPath();
                            // The "#home#" placeholder is replaced by the path stored in
                            // AppSettings under "Market" before any test runs.
                            if ("#home#".equals(entry.getPath())) {
                                path = AppSettings.getInstance().getStoredPath("Market");
                            }
                            // The first matching test wins, in this order: direct-open paths,
                            // network paths, remote paths, existing local paths, then the
                            // "#home_page#" marker. Anything else shows an error message.
                            if (PathUtils2.isDirectOpenPath(path)) {
                                activity.openPath(path);
                            } else if (PathUtils2.isNetPath(path)) {
                                if (path.startsWith("pcs://")) {
                                    activity.openRemotePath(path);
                                    return;
                                }

                                // Map the path onto a matching mounted entry prefix
                                List<FileObject> locals =
                                        FileSystemManager.getInstance().listMountedEntries(PathUtils2.getNetRoot(path));
                                // The first mounted entry under this network root whose
                                // display-path prefix starts the path has that prefix swapped for
                                // its mount prefix. If none match, or the list is null, the path
                                // is used unchanged.
                                if (locals != null) {
                                    for (int i = 0; i < locals.size(); i++) {
                                        if (path.startsWith(PathUtils2.toPathPrefix(locals.get(i).getDisplayPath()))) {
                                            path = PathUtils2.replacePrefix(path,
                                                    PathUtils2.toMountPrefix(locals.get(i).getDisplayPath()));
                                            break;
                                        }
                                    }
                                }
                                // Directories open directly; other targets go through
                                // openPathWithCheck with a null first argument.
                                if (FileSystemManager.get(activity).isDirectory(path)) {
                                    activity.openPath(path);
                                } else {
                                    activity.openPathWithCheck(null, path);
                                }
                                if ("bt://".equals(path)) {
                                    BluetoothSessionManager.getInstance().refresh();
                                }
                            } else if (PathUtils2.isRemotePath(path)) {
                                activity.openRemotePath(path);
                            } else if (FileSystemManager.get(activity).exists(path)) {
                                // An existing path opens directly if it is a directory or a
                                // virtual, library, special-folder or tool path; everything else
                                // goes through openPathWithCheck.
                                if (FileSystemManager.get(activity).isDirectory(path) ||
                                        PathUtils2.isVirtualPath(path) || PathUtils2.isLibraryPath(path) ||
                                        PathUtils2.isSpecialFolderPath(path) || PathUtils2.isToolPath(path)) {
                                    activity.openPath(path);
                                } else {
                                    activity.openPathWithCheck(null, path);
                                }
                            } else if ("#home_page#".equals(path)) {
                                activity.openPath(path);
                            } else {
                                // Reached when the path matches none of the kinds above and does
                                // not exist.
                                activity.showMessage(R.string.msg_unable_to_save);
                            }
                        } catch (FileSystemException e) {
                            // A FileSystemException from any check or from the mount listing ends
                            // the action with only a printed stack trace.
                            e.printStackTrace();
                        }
                    }
                });
            } else if (type == 101) {
                // Code 101 shows details for the entry's path instead of opening it, using the
                // same "#home#" substitution as code 102 followed by normalizePath.
                LeftPanelCallback adapter = ((LeftPanelCallback) list.getExpandableListAdapter());
                final MenuEntry entry = adapter.getChild(groupPos, childPos);
                if (entry == null) {
                    return;
                }
                activity.runNavigationAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String path = entry.getPath();
                        if ("#home#".equals(entry.getPath())) {
                            path = AppSettings.getInstance().getStoredPath("Market");
                        }
                        path = PathUtils2.normalizePath(path);
                        activity.showItemDetail(path);
                    }
                });
            }
        }
    }
}
