/*
 * RecyclerView adapter base that merges items supplied by a subclass with cards fetched through
 * CardRegistry, placing each card by its sort order. refreshCards fetches the raw cards, or reuses
 * them when the cache mode is unchanged. loadCards then builds the merged list on a pooled thread
 * and swaps it into items on the main thread. Listeners registered in the constructor remove a
 * card when its lock is released and reload everything when PremiumManager reports a busy change;
 * destroy must be called to unregister them and the adapter's registry entry. Views are created
 * and bound through creators from CardViews, looked up by the card key that CardRegistry maps to
 * each view type.
 */
package com.pelvorix.android.cards.cardfactory;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.log.PhotoAppsNotificationManager;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.floatingwindows.FloatViewController;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.view.LogPageView;

import app.core.AdCardData;
import app.core.AppSizeLogger;
import app.core.BaseItem;
import app.core.CardInterface;
import app.core.LockCardEntry;
import app.core.NewFileNotifier;
import app.core.PremiumManager;
import app.core.ThemeListener;
import app.core.ThemeUiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class CmsCardBaseAdapter<T> extends RecyclerView.Adapter {
    /**
     * The list the adapter displays, holding subclass items and BaseItem cards mixed together. It
     * is replaced only on the main thread while its own monitor is held.
     */
    protected List<Object> items = new ArrayList<>();
    /**
     * Cards last fetched from CardRegistry. buildCardList sorts this list in place, and both
     * buildCardList and removeCardById hold its monitor while they use it.
     */
    private List<BaseItem> rawCards = new ArrayList<>();
    private Context context;
    protected RecyclerView recyclerView;
    /**
     * refreshCards compares this value with the requested mode to choose between fetching and
     * reusing rawCards. reloadCards resets it to -1 so the next refresh always fetches.
     */
    public int cacheMode = -1; // -1 未设置 0 不使用缓存 1 使用缓存
    /**
     * Holds the creator last used; createCardViewHolder and bindCard replace it with the creator
     * for the view type they handle.
     */
    private CardInterface viewCreator; // 持有实例用于 bind
    /**
     * Sent as "from" in the analysis ad-shown event.
     */
    public String fromTag = "";
    public String cardKey;

    /**
     * dataListener is a field initializer, so it already exists when it is registered here. Both
     * listeners refer back to this adapter until destroy removes them.
     */
    public CmsCardBaseAdapter(Context context) {
        this.context = context;

        unlockListener = new UnlockManager.UnlockListener() {

            @Override
            public void onLockChanged(String actionId) {
                removeCardById(actionId);
            }
        };
        UnlockManager.getInstance().addListener(unlockListener);
        PremiumManager.getInstance().addListener(dataListener);
    }

    /**
     * Builds the list off the main thread and posts the swap, so items changes only on the main
     * thread. Any header items the subclass reports are removed from the new list, compared by
     * equals. onDataLoaded runs after notifyDataSetChanged.
     */
    private void loadCards() {
        TaskExecutor.executePooled(new Runnable() {

            @Override
            public void run() {
                List<Object> newCards = buildCardList();
                CommonUtils.postToMain(new Runnable() {

                    @Override
                    public void run() {

                        synchronized (items) {
                            List<Object> headerItems = getHeaderItems();
                            if (headerItems != null) {
                                newCards.removeAll(headerItems);
                            }
                            items.clear();
                            items.addAll(newCards);
                            notifyDataSetChanged();
                            onDataLoaded();
                        }

                    }
                });
            }
        });

    }

    /**
     * Holds the rawCards lock for the whole build, so removeCardById cannot change the list
     * partway through; loadData therefore also runs under this lock. Example: custom [A,B,C] and
     * cards sorted with orders -1, 0, 2, 9 give [A,B,C,x], then [y,A,B,C,x], then [y,A,z,B,C,x];
     * the order-9 card is dropped because 9 exceeds the size of 6. Indexes count cards already
     * inserted. Without custom items, every card is kept in sorted order.
     */
    private List<Object> buildCardList() {
        synchronized (rawCards) {
            List<Object> mixedList = new ArrayList<>();
            // 先加载自定义 Item
            List<T> customItems = loadData();
            if (customItems != null) {
                mixedList.addAll(customItems);
            }

            sortCards(rawCards);
            // 如果自定义为空，直接加入卡片
            if (mixedList.size() == 0) {
                mixedList.addAll(rawCards);
            } else {
                for (BaseItem card : rawCards) {
                    int sortOrder = card.getSortOrder();
                    // sortOrder < 0 时添加进列表最后
                    if (sortOrder < 0) {
                        mixedList.add(mixedList.size(), card);
                    } else {
                        // 超出当前列表长度的卡片不加入
                        if (sortOrder <= mixedList.size()) {
                            mixedList.add(sortOrder, card);
                        }
                    }

                }
            }
            return mixedList;
        }
    }

    /**
     * Empty keys are ignored. Otherwise the registry maps the key to this adapter so the adapter
     * can be found by key.
     */
    private void registerCardKey(String cardKey) {
        if (!TextUtils.isEmpty(cardKey)) {
            this.cardKey = cardKey;
            CardRegistry.getInstance().putAdapter(cardKey, this);
        }
    }

    public void unregisterCardKey() {
        if (!TextUtils.isEmpty(cardKey)) {
            CardRegistry.getInstance().removeAdapter(cardKey);
        }

    }

    /**
     * Sorts ascending by sortOrder with nulls last. Collections.sort is stable, so cards with
     * equal orders keep the order they were fetched in.
     */
    private void sortCards(List<BaseItem> cards) {
        if (cards == null || cards.size() == 0) {
            return;
        }
        Collections.sort(cards, new Comparator<BaseItem>() {
            @Override
            public int compare(BaseItem o1, BaseItem o2) {

                if (o1 == null && o2 == null) {
                    return 0;
                } else if (o1 == null) {
                    return 1;
                } else if (o2 == null) {
                    return -1;
                }
                int diff = o1.getSortOrder() - o2.getSortOrder();
                if (diff != 0) {
                    return diff < 0 ? -1 : 1;
                }
                return diff;
            }
        });
    }

    /**
     * Logs only when the current page of FileExplorerActivity is a LogPageView. The page's source
     * type selects the event, and a type matching none of the branches logs nothing.
     */
    private void logPageAdShown() {
        FileExplorerActivity instance = FileExplorerActivity.getInstance();
        if (instance != null && instance.getCurrentPage() instanceof LogPageView) {
            LogPageView view = (LogPageView) instance.getCurrentPage();
            String type = view.getSourceType();
            if (NewFileNotifier.sourceTag.equals(type)) {
                StatisticsManager.getInstance().logEventValue("log_noti_logger_page_ad_shown",
                        "show");
            } else if (FloatViewController.floatViewTag.equals(type)) {
                StatisticsManager.getInstance().logEventValue(
                        "log_logger_page_ad_shown", "logger_page_ad_shown");
            } else if ("hp".equals(type)) {
                StatisticsManager.getInstance().logEventValue("log_hp_logger_page_ad_shown",
                        "show");
            } else if (AppSizeLogger.unknownFilesLogKey.equals(type)) {
                StatisticsManager.getInstance().logEventValue("logger_spacesum_ad_show", "show");
            } else if (AppSizeLogger.appFilesLogKey.equals(type)) {
                StatisticsManager.getInstance().logEventValue("logger_appsum_ad_show", "show");
            } else if (PhotoAppsNotificationManager.prefKeyLogAppsPs.equals(type)) {
                StatisticsManager.getInstance().logEventValue("logger_app_ps_ad_show", "show");
            }
        }
    }

    /**
     * "home_page_feed" logs event "hp_lastadshow" with value "lastadshow". "lib_log" and
     * "analysis" log on their own and leave eventName null, so the shared log below is skipped. A
     * null source makes the string switch throw NullPointerException; that, and any JSONException,
     * is caught and printed.
     */
    private void logAdShown(BaseItem item) {
        if (item != null) {
            try {
                String source = item.getSource();
                String eventName = null;
                String logAdKey = null;
                switch (source) {
                    case "home_page_feed":
                        eventName = "hp";
                        logAdKey = "lastadshow";
                        break;
                    case "lib_log":
                        logPageAdShown();
                        break;
                    case "analysis":
                        if (item instanceof AdCardData) {
                            AdCardData adCardData = (AdCardData) item;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("eventValue", "" + adCardData.getEventValue());
                            jsonObject.put("from", fromTag);
                            StatisticsManager.getInstance().logRawEvent("Analysis_ad_show",
                                    jsonObject);
                        }
                        break;
                }
                if (!TextUtils.isEmpty(eventName)) {
                    Logger.logInfo("myUpload", eventName + " ad shown");
                    StatisticsManager.getInstance().logEventValue(
                            eventName + "_" + logAdKey, logAdKey);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The isShown flag limits impression logging to once per card object, however often it is
     * rebound. Cards of type "ad" also log an ad impression.
     */
    private void markCardShown(BaseItem item) {
        String type = item.getType();
        if (!item.isShown()) {
            if (type.equals("ad")) {
                logAdShown(item);
            }
            EventTracker.logCardAction(item, "show");
            item.setShown(true);
        }
    }

    public void setChangeListener(CmsCardChangeListener listener) {

    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Returns false for positions out of range, null entries, entries that are not BaseItem, or
     * when no creator exists for the card key, so a subclass can bind those itself. Returns true
     * even when binding threw and the exception was caught.
     */
    public boolean bindCard(RecyclerView.ViewHolder holder, final int position) {
        if (position >= items.size()) {
            return false;
        }
        Object item = items.get(position);
        if (item == null) {
            return false;
        }
        if (item instanceof BaseItem) {
            BaseItem card = (BaseItem) item;
            try {
                markCardShown(card);
                // getCardType registers the card with CardRegistry and returns the view type,
                // which is then mapped back to a card key.
                int cardType = getCardType(position);

                String currentCardKey = CardRegistry.getInstance().getCardKey(cardType);
                viewCreator = CardViews.createCard(currentCardKey);

                if (viewCreator == null) {
                    return false;
                }

                // The click listener is set on every bind because each bind may use a new creator
                // instance.
                viewCreator.setCardFactory((view, card1, itemPosition, cardType1) -> {
                    // Clicks do nothing unless the adapter was built with an Activity context.
                    if (context instanceof Activity) {
                        CardClickHandler.handleCardClick(this, (Activity) context, view,
                                itemPosition, card1, cardType1);
                    }
                });
                // 绑定数据
                viewCreator.bindView(holder.itemView, card, context, position, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Receives the created card view and the type string reported by its creator.
     */
    public abstract RecyclerView.ViewHolder createHolder(View itemView, String cardType);

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Returns null when the registry has no card key for the view type or CardViews gives no
     * creator.
     */
    public RecyclerView.ViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        String currentCardKey = CardRegistry.getInstance().getCardKey(viewType);
        if (currentCardKey != null) {
            // 创建对应的 CardView 实例
            viewCreator = CardViews.createCard(currentCardKey);
            if (viewCreator == null)
                return null;
            View cardView = viewCreator.createView(parent, context);
            return createHolder(cardView, viewCreator.getType());
        }
        return null;
    }

    /**
     * Recycles only the creator held last, because each create and bind replaces viewCreator.
     */
    public void destroy() {
        UnlockManager.getInstance().removeListener(unlockListener);
        unregisterCardKey();
        PremiumManager.getInstance().removeListener(dataListener);
        if (viewCreator != null) {
            viewCreator.recycle();
        }
    }

    /**
     * A busy change triggers a full reload whatever the flag's value; the other two callbacks are
     * forwarded to ThemeUiHelper together with this listener.
     */
    private ThemeListener dataListener = new ThemeListener() {
        @Override
        public void onBusyChanged(boolean isPremium) {
            reloadCards();
        }

        @Override
        public void onStatusChanged(boolean show, boolean hasData) {
            ThemeUiHelper.notifyStatusChanged(this, show, hasData);
        }

        @Override
        public void onFinish() {
            ThemeUiHelper.notifyFinished(this);
        }
    };

    /**
     * Example: with cacheMode 1, useCache becomes true and cacheMode becomes -1. refreshCards then
     * sees -1 differ from 1, so it fetches again while keeping the cache preference.
     */
    private void reloadCards() {
        boolean useCache = cacheMode == 1;
        cacheMode = -1;
        refreshCards(cardKey, useCache);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Gives -1000 for positions out of range and for entries that are not BaseItem; otherwise the
     * id the registry assigns to the card.
     */
    public int getCardType(int position) {
        if (position >= 0 && position < items.size()) {
            Object item = items.get(position);
            if (item instanceof BaseItem) {
                BaseItem card = (BaseItem) item;
                CardRegistry registry = CardRegistry.getInstance();
                return registry.registerCard(card);
            }
        }
        return -1000;
    }

    //当前页面高度
    public int getHeight() {
        if (recyclerView == null) {
            return 0;
        }
        return recyclerView.getMeasuredHeight();
    }

    //当前页面宽度
    public int getWidth() {
        if (recyclerView == null) {
            return 0;
        }
        return recyclerView.getMeasuredWidth();
    }

    /*
     * 获取传入 position 下的 item 数据
     * pos 0～
     */
    public Object getItem(int position) {
        Object item = null;
        if (position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    public int getItemSize() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Called on a pooled thread while the rawCards lock is held. Returning null means no custom
     * items, and every card is then added in sorted order.
     */
    public abstract List<T> loadData();

    /**
     * Runs on the main thread after items is replaced and notifyDataSetChanged has been called.
     */
    public void onDataLoaded() {
    }

    /**
     * Items returned here are removed from each list loadCards builds before it replaces items.
     */
    protected List<Object> getHeaderItems() {
        return null;
    }

    public void onResume() {
    }

    ;

    /**
     * First call: cacheMode is -1, so cards are always requested. A repeat call with the same
     * hasCache skips the fetch and rebuilds from the current rawCards. cacheMode is updated before
     * the fetch callback runs, and a null result leaves the old rawCards in place.
     */
    public void refreshCards(String key, boolean hasCache) {
        registerCardKey(key);
        this.cardKey = key;
        boolean cacheChanged = cacheMode != (hasCache ? 1 : 0);
        if (!cacheChanged) {
            loadCards();
        } else {
            CardRegistry.getInstance().requestCards(key, hasCache, new CardListCallback() {
                @Override
                public void onLoaded(List<BaseItem> cards) {
                    if (cards != null) {
                        rawCards.clear();
                        rawCards.addAll(cards);
                    }
                    loadCards();
                }
            });
        }
        cacheMode = hasCache ? 1 : 0;
    }

    private final UnlockManager.UnlockListener unlockListener;

    /**
     * Runs on a pooled thread and removes the first LockCardEntry whose non-empty lock id equals
     * actionId. No match means nothing changes. Example: removing the card at index 2 of 6 shown
     * items calls notifyItemRemoved(2) and then refreshes 3 items from index 2 in the new list of
     * 5.
     */
    private void removeCardById(String actionId) {
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                if (rawCards == null) {
                    return;
                }

                boolean removeSuccess = false;
                BaseItem removedCard = null;

                // rawCards is iterated and changed here under the lock that buildCardList holds.
                synchronized (rawCards) {
                Iterator<BaseItem> iterator = rawCards.iterator();
                while (iterator.hasNext()) {
                    BaseItem item = iterator.next();
                    if (!(item instanceof LockCardEntry)) {
                        continue;
                    }

                    LockCardEntry cardEntry = (LockCardEntry) item;

                    String lockId = cardEntry.getLockId();
                    if (!TextUtils.isEmpty(lockId) && lockId.equals(actionId)) {
                        removeSuccess = true;
                        removedCard = item;
                        iterator.remove();
                        break;
                    }
                }
                }
                if (!removeSuccess) {
                    return;
                }

                List<Object> newCards = buildCardList();
                // The removed card's position in the shown items is used as the adapter position,
                // and the items after it are refreshed.
                BaseItem finalRemovedCard = removedCard;
                CommonUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (items) {
                            int removedPosition = items.indexOf(finalRemovedCard);
                            items.clear();
                            items.addAll(newCards);
                            if (removedPosition >= 0) {
                                notifyItemRemoved(removedPosition);
                                notifyItemRangeChanged(removedPosition,
                                        items.size() - removedPosition);
                            } else {
                                // The removed card was not displayed, for example because its sort
                                // order placed it beyond the list, so the whole list is refreshed.
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
    }
}
