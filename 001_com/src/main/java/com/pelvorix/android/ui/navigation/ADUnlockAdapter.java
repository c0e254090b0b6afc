package com.pelvorix.android.ui.navigation;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.unlock.UnlockCardView;
import com.pelvorix.android.pop.app.unlock.UnlockManager;

import app.core.LockItem;
import app.core.LockRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The features an ad unlocks, one unlock card each: every enabled lock (page type 0) or only the
 * unlocked ones (page type 1). The list follows the unlock results while its listener is
 * registered.
 */
public class ADUnlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<LockItem> items = new ArrayList<>();
    private int pageType;
    private final UnlockManager.UnlockListener unlockListener = lockId -> refreshItems();

    public ADUnlockAdapter(Context context, int pageType) {
        this.context = context;
        this.pageType = pageType;
        UnlockManager.getInstance().addListener(unlockListener);
        loadItems();
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void refreshItems() {
        loadItems();
        notifyDataSetChanged();
    }

    public void unregisterUnlockListener() {
        UnlockManager.getInstance().removeListener(unlockListener);
    }

    private void loadItems() {
        items.clear();
        for (LockItem lock : LockRepository.getInstance().getLocks()) {
            if (lock.isEnabled() && (pageType == 0 || !lock.isLocked())) {
                items.add(lock);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UnlockCardView view = new UnlockCardView(context, "adunlock");
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((UnlockCardView) holder.itemView).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
