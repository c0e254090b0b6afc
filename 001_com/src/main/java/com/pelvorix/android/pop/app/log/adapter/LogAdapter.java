package com.pelvorix.android.pop.app.log.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CmsCardBaseAdapter;
import com.pelvorix.android.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.app.log.LogEntry;
import com.pelvorix.android.pop.app.log.viewHolder.LogApkViewHolder;
import com.pelvorix.android.pop.app.log.viewHolder.LogCmsCardViewHolder;
import com.pelvorix.android.pop.app.log.viewHolder.LogFooterViewHolder;
import com.pelvorix.android.pop.app.log.viewHolder.LogImgViewHolder;
import com.pelvorix.android.pop.app.log.viewHolder.LogNetDiskHolder;
import com.pelvorix.android.pop.app.log.viewHolder.LogViewHolder;
import com.pelvorix.android.ui.homepage.HomeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the recent-files log: one card a log entry (pictures and videos as thumbnails,
 * network transfers as net-disk tiles, other files as rows), the cards of the header's key, and a
 * footer that shows loading or the end of the list; on the home page the footer leads to the log
 * page. On the home page it is the HomeAdapter's delegate, which is then told of changes.
 */
public class LogAdapter extends CmsCardBaseAdapter<Object> {
    private static final int TYPE_MEDIA = 1;
    private static final int TYPE_FILES = 2;
    private static final int TYPE_NET = 3;
    private static final int TYPE_FOOTER = 4;

    private final Context context;
    private List<LogEntry> logItems = new ArrayList<>();
    private HomeAdapter homeAdapter;
    private boolean homeMode;
    private boolean loadingMore;

    public LogAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        setRecyclerView(recyclerView);
    }

    public void setHomeAdapter(HomeAdapter homeAdapter) {
        this.homeAdapter = homeAdapter;
    }

    public void setHomeMode(boolean homeMode) {
        this.homeMode = homeMode;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setCardChangeListener(CmsCardChangeListener listener) {
        setChangeListener(listener);
    }

    /** Shows these entries in place of the ones before. */
    public void setItems(List<LogEntry> entries) {
        logItems = new ArrayList<>(entries);
        synchronized (items) {
            items.clear();
            items.addAll(logItems);
        }
    }

    /** Shows the cards of the key above the entries while visible. */
    public void setHeader(String cardKey, boolean visible) {
        if (visible) {
            refreshCards(cardKey, true);
        } else {
            clearHeader();
        }
    }

    public void clearHeader() {
        unregisterCardKey();
    }

    /** An empty log shows no rows, so that the page's empty text shows instead. */
    public void showEmptyView() {
        clearItems();
        onDataLoaded();
    }

    public void release() {
        destroy();
    }

    @Override
    public List<Object> loadData() {
        return new ArrayList<Object>(logItems);
    }

    @Override
    public void onDataLoaded() {
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, String cardType) {
        return new LogCmsCardViewHolder(context, itemView);
    }

    @Override
    public int getItemCount() {
        return getItemSize() == 0 ? 0 : getItemSize() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item == null) {
            return TYPE_FOOTER;
        }
        if (!(item instanceof LogEntry)) {
            return getCardType(position);
        }
        int typeCode = ((LogEntry) item).typeCode;
        if (typeCode == 1 || typeCode == 3) {
            return TYPE_MEDIA;
        }
        return typeCode == 51 || typeCode == 52 ? TYPE_NET : TYPE_FILES;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MEDIA:
                return new LogImgViewHolder(parent);
            case TYPE_FILES:
                return new LogApkViewHolder(parent);
            case TYPE_NET:
                return new LogNetDiskHolder(parent);
            case TYPE_FOOTER:
                return new LogFooterViewHolder(parent, homeMode);
            default:
                return createCardViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LogFooterViewHolder) {
            ((LogFooterViewHolder) holder).bind(loadingMore);
        } else if (holder instanceof LogViewHolder) {
            ((LogViewHolder) holder).bind(getItem(position));
        } else {
            bindCard(holder, position);
        }
    }
}
