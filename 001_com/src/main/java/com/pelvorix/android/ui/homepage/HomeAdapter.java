/*
 * Builds the home screen list from its own item keys, whose type codes choose the view holder, and
 * can add rows from a delegate adapter whose view types are shifted up by adapterOffset. The
 * constructor adds the keys in order 0, 1, then 2 when the classifier is enabled, then 5 without
 * storage permission or 3 with it, and 6 last. Delegate rows count only while a delegate is set
 * and the home log setting is on, and they sit just before the last own key. updateLogHeaderState
 * adds or removes key 2 and counts pending refreshes, which binding then consumes. A premium
 * listener is registered in the constructor and removed in onDetach.
 */
package com.pelvorix.android.ui.homepage;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.log.viewHolder.LogHeaderViewHolder;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dlna.DlnaDeviceViewHolder;
import com.pelvorix.android.ui.homepage.viewholder.FavoriteHolder;
import com.pelvorix.android.ui.homepage.viewholder.HomeTopHolder;
import com.pelvorix.android.ui.homepage.viewholder.MediaViewHolder;
import com.pelvorix.android.ui.homepage.viewholder.PermissionViewHolder;
import com.pelvorix.android.ui.homepage.viewholder.SDCardViewHolder;

import app.core.HomePanel;
import app.core.PremiumManager;
import app.core.ThemeListener;
import app.core.ThemeUiHelper;

import com.zenberix.runtime.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // view types of the delegate adapter are shifted by this offset
    private static int adapterOffset = 50;
    /**
     * Static, so it is shared by every instance; insertItem sets it to the index of the last own
     * key, and removals do not update it.
     */
    public static int lastItemIndex = 3;
    /**
     * Guards changes to items; the reads in getItemCount and getItemViewType do not take it.
     */
    private final Object lock = new Object();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> delegateAdapter;
    private List<HomeItemKey> items;
    private Context context;
    private HomePanel sdCardHelper;
    private com.pelvorix.android.ui.topclassify.TopClassifyManager classifier;
    private LogHeaderViewHolder.ToggleListener logListener;
    /**
     * Incremented by each updateLogHeaderState call and decremented when the type-2 row binds;
     * while it is zero, binding leaves the media holder's content as it was.
     */
    private int pendingLogRefresh;
    private ThemeListener homeListener = new ThemeListener() {

        @Override
        public void onBusyChanged(boolean isPremium) {
            // Refreshes only after the media row has been created, then calls updateLogHeader(-1),
            // which redraws the whole list when key 2 is present.
            if (mediaHolder != null && classifier != null) {
                classifier.refresh();
                updateLogHeader(-1);
            }
        }

        @Override
        public void onFinish() {
            ThemeUiHelper.onFinish(this);
        }

        @Override
        public void onStatusChanged(boolean isPremium, boolean isLifetime) {
            ThemeUiHelper.onPremiumStateChanged(this, isPremium, isLifetime);
        }
    };

    /**
     * Created once and returned for every type-2 create request, so the list holds at most one
     * media row view.
     */
    private MediaViewHolder mediaHolder;

    public HomeAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        addItem(new HomeItemKey(0));
        addItem(new HomeItemKey(1));

        classifier = new com.pelvorix.android.ui.topclassify.TopClassifyManager("home", context, this);
        // The context is cast to FileExplorerActivity, so the adapter has to be built with that
        // activity.
        sdCardHelper = new HomePanel((FileExplorerActivity)context, this);

        if (!classifier.isDisabled()) {
            addItem(new HomeItemKey(2));
        }
        if (!PermissionUtils.hasStoragePermissions(this.context)) {
            addItem(new HomeItemKey(5));
        } else {
            addItem(new HomeItemKey(3));
        }
        // With permission granted and the classifier enabled, the keys are [0, 1, 2, 3, 6] and
        // lastItemIndex ends at 4.
        addItem(new HomeItemKey(6));

        PremiumManager.getInstance().addListener(homeListener);
    }

    private void addItem(HomeItemKey item) {
        synchronized (lock) {
            insertItem(item, items.size());
        }
    }

    /**
     * An index past the end appends, and an index equal to the size also appends through
     * add(index, item).
     */
    private void insertItem(HomeItemKey item, int index) {
        synchronized (lock) {
            if (index > items.size()) {
                items.add(item);
            } else {
                items.add(index, item);
            }
            lastItemIndex = items.size() - 1;
        }
    }

    /**
     * Removes only the first key of the given type and announces its position; if there is no such
     * key, nothing changes.
     */
    private void removeItemOfType(int viewType) {
        synchronized (lock) {
            int n = items.size();
            for (int i = 0; i < n; i++) {
                HomeItemKey item = items.get(i);
                if (item.type == viewType) {
                    items.remove(item);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }
    /**
     * Sends a raw statistics event for the log toggle; a failure while building or sending it is
     * ignored.
     */
    private void reportLogSwitch(boolean isOpen) {
        JSONObject logObj = new JSONObject();
        try {
            logObj.put("page", "home_page");
            logObj.put("btn", "log_switch");
            logObj.put("event", isOpen);
            StatisticsManager.getInstance().logRawEvent("other", logObj);
        } catch (Exception e) {
        }
    }
    @Override
    public int getItemCount() {
        if (delegateAdapter != null && AppSettings.getInstance().isShowHomeLog()) {
            return delegateAdapter.getItemCount() + items.size();
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the last own item (footer) always stays at the end, delegate items go before it
        if (position < items.size() - 1) {
            return items.get(position).type;
        } else if (position == getItemCount() - 1) {
            return 6;
        } else {
            return adapterOffset + delegateAdapter.getItemViewType(position - items.size() + 1);
        }
    }

    public void refreshMedia() {
        if (mediaHolder != null) {
            mediaHolder.scheduleExpand();
        }
    }

    public void updateLogHeader(int position) {
        this.updateLogHeaderState(position, false);
    }

    /**
     * An empty state removes the type-2 row. Otherwise the row is inserted at index 2 if it is
     * missing, a check that depends on HomeItemKey.equals because a new key is compared. If it is
     * present, only the given position is redrawn when it is above 0, and the whole list is
     * redrawn otherwise.
     */
    public void updateLogHeaderState(int position, boolean isEmpty) {
        this.pendingLogRefresh ++;
        if (isEmpty) {
            removeItemOfType(2);
        } else {
            HomeItemKey title = new HomeItemKey(2);
            if (!items.contains(title)) {
                this.insertItem(title, 2);
                this.notifyItemInserted(2);
            } else {
                if (position > 0) {
                    this.notifyItemChanged(position);
                } else {
                    this.notifyDataSetChanged();
                }
            }
        }
    }

    public void onDetach() {
        if (classifier != null) {
            classifier.release();
        }
        PremiumManager.getInstance().removeListener(homeListener);
    }

    public void pauseSdCard() {
        if (sdCardHelper != null) sdCardHelper.refreshAll();
    }

    public void resumeSdCard() {
        if (sdCardHelper != null) {
            sdCardHelper.refresh();
        }
        if (classifier != null) {
            classifier.onResume();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewtype = getItemViewType(position);
        if (viewtype == 0) {
            HomeTopHolder homeTopHolder = (HomeTopHolder) holder;
            homeTopHolder.bind(null);
        } else if (viewtype == 1) {
            SDCardViewHolder sdCardViewHolder = (SDCardViewHolder) holder;
            sdCardViewHolder.bind(null);
        } else if (viewtype == 2) {
            if (this.pendingLogRefresh > 0) {
                MediaViewHolder mediaHolder = (MediaViewHolder) holder;
                mediaHolder.bind(classifier.getItems());
                pendingLogRefresh --;
            }
        } else if (viewtype == 3) {
            LogHeaderViewHolder logHeader = (LogHeaderViewHolder) holder;
            LogHeaderViewHolder.HeaderState state = new LogHeaderViewHolder.HeaderState();
            // The header is highlighted from the "show_home_log" setting, which defaults to true,
            // and it is rounded only when the delegate has rows.
            state.highlighted = AppSettings.getInstance().getBoolean("show_home_log", true);
            state.rounded =  delegateAdapter != null &&  delegateAdapter.getItemCount() > 0;
            logHeader.bind(state);
            // A new click handler is set on each bind. It reads the setting again, passes the
            // inverted value to the listener and to statistics, and then rebinds with the state it
            // read before the toggle.
            logHeader.icon.setOnClickListener((v) -> {
                state.highlighted = AppSettings.getInstance().getBoolean("show_home_log", true);
                state.rounded = delegateAdapter != null && delegateAdapter.getItemCount() > 0;
                if (logListener != null) {
                    logListener.onToggle(!state.highlighted);
                }
                reportLogSwitch(!state.highlighted);
                logHeader.bind(state);
            });
        } else if (viewtype == 4) {
            DlnaDeviceViewHolder dlnaDeviceViewHolder = (DlnaDeviceViewHolder) holder;
            dlnaDeviceViewHolder.stop(null);
        } else if (viewtype == 5) {
            PermissionViewHolder permissionViewHolder = (PermissionViewHolder) holder;
            permissionViewHolder.bind(null);
        } else if (viewtype == 6) {
            FavoriteHolder favoriteHolder = (FavoriteHolder) holder;
            favoriteHolder.bind(null);
        } else {
            // Same mapping as in getItemViewType: one is added back because the footer key sits
            // after the delegate rows.
            int adapterPos = position - items.size() + 1;
            if (delegateAdapter != null) {
                delegateAdapter.onBindViewHolder(holder, adapterPos);
            }
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HomeTopHolder(parent);
        }

        if (viewType == 1) {
            SDCardViewHolder sdCardViewHolder = new SDCardViewHolder(parent);
            sdCardViewHolder.attachController(sdCardHelper);
            return sdCardViewHolder;
        }

        if (viewType == 2) {
            if (mediaHolder == null) {
                mediaHolder = new MediaViewHolder(parent, classifier.getItems());
            }
            return mediaHolder;
        }

        if (viewType == 3) {
            return new LogHeaderViewHolder(parent);
        }

        if (viewType == 5) {
            return new PermissionViewHolder(parent);
        }

        if (viewType == 6) {
            return new FavoriteHolder(parent);
        }
        // Any other type belongs to the delegate, so the offset is removed; this needs a delegate
        // adapter to be set.
        return delegateAdapter.onCreateViewHolder(parent,
                viewType - adapterOffset);
    }

    public void setLogListener(LogHeaderViewHolder.ToggleListener logListener) {
        this.logListener = logListener;
    }

    /**
     * No change is announced here, so delegate rows appear only after a later notify call.
     */
    public void setDelegateAdapter(
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.delegateAdapter = adapter;
    }


}
