/*
 * Shows a popup list of recent items through one cached instance that is reused while the type and
 * context stay the same. Callers use showShared to get or rebuild the popup and dismissShared to
 * destroy it. initContentView inflates the list and a header that wipes all recent history. Each
 * show fills the adapter's extra items from the explorer grid's current folder, then scrolls back
 * to the top.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.RecentItemAdapter;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.RecentHistory;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.android.widget.AnchoredPopup;

public class DirectoryPopupView extends AnchoredPopup {
    private LinearLayout headerLayout;
    private ListView listView;
    private RecentItemAdapter adapter;
    /**
     * The one cached popup: null until showShared first runs, and null again after dismissShared.
     */
    private static DirectoryPopupView sharedInstance = null;

    public DirectoryPopupView(Context context, View setLocationOrientation, String position, int type, Rect itemRect, boolean toTabletLevelAndPortrait) {
        super(context, setLocationOrientation, position, type, itemRect, toTabletLevelAndPortrait);
    }

    public static void dismissShared() {
        if (sharedInstance != null) {
            sharedInstance.destroy();
        }
        sharedInstance = null;
    }

    /**
     * Only the type and the context decide reuse: a matching cached popup is returned as is,
     * keeping the anchor, title, rect and orientation it was first built with.
     */
    public static DirectoryPopupView showShared(View anchor, String title, int archivePos, Rect extra, boolean landscape) {
        if (sharedInstance == null) {
            sharedInstance = new DirectoryPopupView(anchor.getContext(), anchor, title, archivePos, extra, landscape);
        }
        // Recreate the popup when the type or the context changed
        if (sharedInstance.getType() != archivePos
                || anchor.getContext() != sharedInstance.getContext()) {
            sharedInstance.destroy();
            sharedInstance = new DirectoryPopupView(anchor.getContext(), anchor, title, archivePos, extra, landscape);
        }
        return sharedInstance;
    }

    @Override
    protected void initContentView() {
        ThemeManager.getInstance();
        int layoutRes = R.layout.file_folder_fav_dialog_content;
        // Small screens get the compact layout; both layouts must contain the header and list ids
        // looked up below.
        if (ScreenUtils.isSmallScreen(context)) {
            layoutRes = R.layout.file_folder_fav_dialog_content_low;
        }
        View layout = (View) ThemedLayoutInflater.from(context).inflate(layoutRes, null);
        headerLayout = (LinearLayout) layout.findViewById(R.id.myinfo_bt_layout);
        headerLayout.setFocusable(true);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three recent stores are cleared before the adapter redraws, so the list is
                // already empty when the popup closes.
                RecentHistory.getInstance().clearHistory();
                RecentHistory.getInstance().clearRecentFiles();
                RecentHistory.getInstance().clearRecentFolders();
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
        listView = (ListView) layout.findViewById(R.id.listView1);
        adapter = new RecentItemAdapter(context, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        ((TextView) getContainerView().findViewById(R.id.directory_popup_title)).setText(R.string.menu_favorite);
        // -1 for both sizes is MATCH_PARENT, so the content fills the popup frame.
        setContentView(layout, new FrameLayout.LayoutParams(-1, -1));
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * If the adapter has not been built yet, the null pointer is caught and the filter is dropped
     * without notice.
     */
    public void applyFilter(FileExplorerActivity.ExtraFilter mExtraFilter) {
        try {
            adapter.setListener(mExtraFilter);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            if (this.context instanceof FileExplorerActivity) {
                // Extra items come from the folder shown in the active grid; with no grid they are
                // reset to null.
                FileGridViewWrapper gridViewWrapper = ((FileExplorerActivity) this.context).getCurrentFileGrid();
                if (gridViewWrapper != null) {
                    adapter.setExtraItems(gridViewWrapper.getCurrentFolder());
                } else {
                    adapter.setExtraItems(null);
                }
            }
            adapter.notifyDataSetChanged();
            // Selection 0 puts the list back at its first row on every show.
            listView.setSelection(0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
