/*
 * Maps integer card ids back to the card keys they came from, and holds card adapters by page tag,
 * in one shared instance. registerCard builds a key from the item with CardViews, returns the
 * key's hash as the id and stores the key under that id, which getCardKey later reads. The adapter
 * map is created on the first put, and excluded page tags are skipped.
 */
package com.pelvorix.android.cards.cardfactory;

import androidx.annotation.NonNull;

import app.core.BaseItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 卡片注册表：维护卡片 id 与 key 的映射，以及各页面的适配器。
 */
public class CardRegistry implements CardActionListener {

    private volatile static CardRegistry instance;

    private HashMap<Integer, String> idToKey = new HashMap<>();
    private Map<String, CmsCardBaseAdapter> adapters;

    private CardRegistry() {
    }

    /**
     * The null check is repeated inside the lock so that two callers racing on first use still
     * create only one instance.
     */
    public static CardRegistry getInstance() {
        if (instance == null) {
            synchronized (CardRegistry.class) {
                if (instance == null) {
                    instance = new CardRegistry();
                }
            }
        }
        return instance;
    }

    public void requestCards(String key, boolean force, @NonNull CardListCallback callback) {
        callback.onLoaded(Collections.emptyList());
    }

    @Override
    public void onAction(BaseItem item, String action) {
    }

    public int registerCard(BaseItem item) {
        String key = CardViews.buildCardKey(item.getDisplayType(), item.getType(), item.getDataId());
        int hash = CardViews.hashOf(key);
        // Only the first key stored for a hash is kept, so a later key with the same hash gets
        // that id back but getCardKey then yields the earlier key.
        if (!idToKey.containsKey(hash)) {
            synchronized (idToKey) {
                if (!idToKey.containsKey(hash)) {
                    idToKey.put(hash, key);
                }
            }
        }
        return hash;
    }

    public String getCardKey(int id) {
        if (idToKey != null) {
            return idToKey.get(id);
        }
        return null;
    }

    public void onCardDismissed(String card) {
    }

    public void reset() {
    }

    public void putAdapter(String tag, CmsCardBaseAdapter adapter) {
        if (adapters == null) {
            adapters = new HashMap<>();
        }
        if (!CardViews.isExcludedPage(tag)) {
            adapters.put(tag, adapter);
        }
    }

    public void removeAdapter(String tag) {
        if (!CardViews.isExcludedPage(tag) && adapters != null) {
            adapters.remove(tag);
        }
    }

}
