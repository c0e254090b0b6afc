/*
 * Shows a popup whose list is backed by a RecentItemAdapter, with a filter row that clears the
 * recent files, paths and apps. One shared popup lives in a static field: getInstance hands it out
 * and rebuilds it when the requested style or the anchor's context changes, and dismissInstance
 * drops it. buildView inflates the list and wires the adapter. refresh reloads the adapter with
 * the current folder of the explorer's grid, and setFilter passes a filter listener to the
 * adapter.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.RecentItemAdapter;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.RecentRecordManager;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.android.widget.PopupBase;

public class FilterPopup extends PopupBase {

    private View contentView;
    private ListView listView;
    private RecentItemAdapter adapter;
    /**
     * Shared popup returned by getInstance; null until first requested and again after
     * dismissInstance.
     */
    private static FilterPopup instance;
    public FilterPopup(Context ctx, View anchor,
                       String analyticsCategory, int popStyle,
                       Rect anchorRect, boolean isAppTheme) {
        super(ctx, anchor, analyticsCategory, popStyle, anchorRect, isAppTheme);
    }

    public static void dismissInstance() {
        if (instance != null)
            instance.dismiss();

        // Cleared even when nothing was showing, so the next getInstance builds a new popup.
        instance = null;
    }

    public static FilterPopup getInstance(View anchor, String analyticsCategory, int popStyle,
                                          Rect anchorRect, boolean isAppTheme) {
        if (instance == null) {
            instance = new FilterPopup(anchor.getContext(), anchor,
                    analyticsCategory, popStyle, anchorRect, isAppTheme);
        }

        // A cached popup is reused only while its getPosition() equals popStyle and its context is
        // the anchor's. On reuse the new anchor, analyticsCategory, anchorRect and isAppTheme are
        // ignored.
        if (instance.getPosition() != popStyle
                || anchor.getContext() != instance.getContext()) {
            instance.dismiss();
            instance = new FilterPopup(anchor.getContext(), anchor,
                    analyticsCategory, popStyle, anchorRect, isAppTheme);
        }

        return instance;
    }

    @Override
    protected void buildView() {
        ThemeManager.getInstance();
        LayoutInflater mInflater = ThemedLayoutInflater.from(context);
        contentView = mInflater.inflate(2131493726, null);
        listView = (ListView) contentView
                .findViewById(2131297969);

        adapter = new RecentItemAdapter(context, true);
        listView.setAdapter(adapter);
        // The adapter also serves as the item click listener.
        listView.setOnItemClickListener(adapter);
        LinearLayout filter = (LinearLayout) contentView
                .findViewById(2131299683);
        filter.setFocusable(true);
        ImageView clear = (ImageView) contentView
                .findViewById(2131297587);
        // Left non-clickable so taps on the icon fall through to the filter row's click listener.
        clear.setClickable(false);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentRecordManager.getInstance().clearRecentFiles();
                RecentRecordManager.getInstance().clearRecentPaths();
                RecentRecordManager.getInstance().clearRecentApps();
                adapter.notifyDataSetChanged();
                hideWindow();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(contentView, params);
    }

    @Override
    public void refresh() {
        // A NullPointerException, for example when adapter or listView is still null, ends refresh
        // silently.
        try {
            super.refresh();
            // Only an explorer activity can supply a folder; for any other context the adapter's
            // extra items stay as they were.
            if (context instanceof FileExplorerActivity) {
                FileGridViewWrapper gridViewWrapper = ((FileExplorerActivity) context).getCurrentFileGrid();
                if (gridViewWrapper != null) {
                    adapter.setExtraItems(gridViewWrapper.getCurrentFolder());
                } else {
                    adapter.setExtraItems(null);
                }

            }
            adapter.notifyDataSetChanged();
            // Scrolls back to the first row after each refresh.
            listView.setSelection(0);
        } catch (NullPointerException e) {
        }
    }

    public Context getContext() {
        return context;
    }

    public void setFilter(FileExplorerActivity.FilterListener listener) {
        // adapter is only assigned in buildView, so before that the listener is silently dropped.
        try {
            adapter.setListener(listener);
        } catch (NullPointerException e) {
        }
    }
}
