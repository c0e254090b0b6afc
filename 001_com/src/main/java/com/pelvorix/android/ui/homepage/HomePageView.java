/*
 * Shows the home page as a RecyclerView driven by a HomeAdapter, with a LogListManager working on
 * the same RecyclerView for the activity-log feed and its file selection. initViews creates the
 * adapter, the log manager and the scroll listener, and most other methods use them afterwards.
 * refresh and loadContent reload logs through the manager. The adapter's log toggle saves
 * show_home_log and refreshes, and a scroll listener reports a settled downward scroll while
 * autoScrollEnabled is set. The view reports the fixed pseudo path #home_page# instead of a real
 * directory.
 */
package com.pelvorix.android.ui.homepage;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardRegistry;
import com.pelvorix.android.cards.cardfactory.CmsCardBaseAdapter;
import com.pelvorix.android.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogListManager;
import com.pelvorix.android.pop.app.log.viewHolder.LogHeaderViewHolder;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.NamedFile;
import com.zenberix.runtime.PermissionUtils;

import app.core.Analytics;
import app.core.FileBrowserHost;

import java.util.ArrayList;
import java.util.List;

public class HomePageView extends FileGridViewWrapper {

    private HomeAdapter homeAdapter;
    private RecyclerView recyclerView;
    private LogListManager logManager;
    /**
     * Starts true and is cleared after the first scroll report, so the home scroll event is sent
     * once unless set back to true.
     */
    private boolean autoScrollEnabled = true;

    public HomePageView(Activity activity,
            FileBrowserHost host,
            FileGridViewWrapper.Callbacks callbacks) {
        super(activity, host, callbacks);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_home_page;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.view_home);
        // Only the light theme gets the feed background colour; other themes keep the layout's.
        if (ThemeManager.getInstance().isLightEnabled()) {
            recyclerView.setBackgroundColor(context.getResources().getColor(R.color.feed_bk_color));
        }

        // Runs only when the log is shown, which defaults to true, and storage permission is
        // granted.
        if (AppSettings.getInstance().getBoolean("show_home_log", true) && PermissionUtils.hasStoragePermissions(context)) {
            CardRegistry.getInstance().onCardDismissed("home_page_feed");
        }

        homeAdapter = new HomeAdapter(context);
        recyclerView.setAdapter(homeAdapter);

        homeAdapter.setLogListener(new LogHeaderViewHolder.ToggleListener() {
            @Override
            public void onToggle(boolean newState) {
                if (newState) {
                    Toast.makeText(context, getString(R.string.log_enable_toast), Toast.LENGTH_SHORT).show();
                } else {
                    // Casts the context, so this view must be hosted by a FileExplorerActivity;
                    // turning the log off while selecting first leaves selection in the view, the
                    // log manager and the activity.
                    FileExplorerActivity activity = (FileExplorerActivity) context;
                    if (selectionMode) {
                        exitSelection();
                        logManager.clearSelection();
                        activity.resetSelectionMode();
                    }
                }
                AppSettings.getInstance().putBoolean("show_home_log", newState);
                // Reloads logs with the new setting saved and resumes the adapter's SD card
                // handling.
                refresh(true);
            }
        });

        logManager = new LogListManager(context, recyclerView);
        logManager.setListener(new LogListManager.LogListener() {
            private long startTime;

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Reset on every loading change, whatever its value, so the measured time runs
                // from the latest change.
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onCountUpdated(int total, int cardCount) {
                onContentLoaded();
                long endTime = System.currentTimeMillis();
                // Integer division truncates to whole seconds: 1999 ms since startTime is reported
                // as 1.
                EventTracker.reportLogLoadTime(getContext(), (endTime - startTime) / 1000);
                if (total > 0) {
                    EventTracker.reportLogNotEmpty(getContext());
                }
                // Reported on every count update, not only the first.
                Analytics.getInstance().report("log_pos", "home_scroll", true);
            }
        });
        logManager.setCardChangeListener(new CmsCardChangeListener() {
        });
        logManager.setHeader("home_page_feed", true);
        EventTracker.onPageStart(context);
        EventTracker.setPage("home");

        recyclerView.setOnScrollListener(new HomeScrollListener() {
            @Override
            void onScrollSettled() {
                if (isAutoScrollEnabled()) {
                    Analytics.getInstance()
                            .report("home", "scroll", true);
                    HomePageView.this.setAutoScrollEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public List<FileObject> getSelection() {
        // Copies into a new list on each call.
        return new ArrayList<>(logManager.getSelectedFiles());
    }

    @Override
    protected void loadContent(FileObject fileInfo, TypedMap params) {

        // Ignores fileInfo and params and always reports completion as successful.
        logManager.refreshLogs(true);
        if (callbacks != null) {
            callbacks.onComplete(this, true);
        }
    }

    @Override
    public void setViewMode(int mode) {

    }

    public boolean isAutoScrollEnabled() {
        return autoScrollEnabled;
    }

    public void setAutoScrollEnabled(boolean autoScrollEnabled) {
        this.autoScrollEnabled = autoScrollEnabled;
    }

    @Override
    public void refreshView() {
        homeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Selection mode is ensured on the log manager before the adapter redraws.
        logManager.ensureSelectionMode();
        homeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Null checks allow destroy on a view whose initViews never ran.
        if (null != homeAdapter) {
            homeAdapter.onDetach();
        }
        super.onDestroy();
        if (logManager != null) {
            RecyclerView.Adapter adapter = logManager.getAdapter();
            if (adapter != null && adapter instanceof CmsCardBaseAdapter) {
                ((CmsCardBaseAdapter) adapter).onResume();
            }
            logManager.release();
        }
        if (homeAdapter != null) {
            homeAdapter.onDetach();
        }
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        if (!editable) {
            // Leaving edit mode also resets the host's selection mode, but only when it is a
            // FileExplorerActivity.
            Activity activity = getActivity();
            if (activity != null && activity instanceof FileExplorerActivity) {
                ((FileExplorerActivity) activity).resetSelectionMode();
            }
        }
    }

    @Override
    public FileObject getCurrentFile() {
        // Created lazily and then reused, with the same #home_page# marker getCurrentPath returns.
        if (currentFile == null) {
            currentFile = new NamedFile("#home_page#");
        }
        return currentFile;
    }

    @Override
    public String getCurrentPath() {
        return "#home_page#";
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != homeAdapter) {
            homeAdapter.pauseSdCard();
        }
        EventTracker.onPageStart(context);
        EventTracker.setPage("home");
    }

    @Override
    public void updateSelectState(boolean invalidLog) {
        super.updateSelectState(invalidLog);
        // When invalidLog is false the log selection is cleared as well.
        if (!invalidLog) {
            logManager.clearSelection();
        }
    }

    @Override
    public void refresh(boolean isOnResume) {
        // Null checks let refresh be called before initViews without effect.
        if (logManager != null) {
            logManager.refreshLogs(isOnResume);
        }
        if (null != homeAdapter) {
            homeAdapter.resumeSdCard();
        }
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        recyclerView.setOnTouchListener(listener);
    }

    /**
     * Keeps only the last dy from onScrolled, so direction is judged by the final step: dy 12, 8,
     * 3 then idle fires onScrollSettled, while 12 then -2 then idle does not.
     */
    abstract class HomeScrollListener extends RecyclerView.OnScrollListener {

        private int scrollDy;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollDy > 0) {
                onScrollSettled();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollDy = dy;
        }

        abstract void onScrollSettled();
    }
}
