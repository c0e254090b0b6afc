/*
 * Abstract RecyclerView adapter that shows a subclass's own records mixed with CMS cards that
 * CardFactory loads under a key. loadCards registers the adapter with the factory and fetches
 * cards into pendingCards, or reuses them when the load mode is unchanged. refreshItems then
 * merges records and cards on a background thread and swaps the result into items on the main
 * thread. Unlock events remove a matching keyed card, and premium changes force a reload. bindCard
 * logs each card's first showing and binds it through a CardItem built for its type. release()
 * must be called to drop the listeners and the factory registration.
 */
package com.pelvorix.fenlerex.biz.cards.cardfactory;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.fenlerex.explorer.app.log.LogPages;
import com.pelvorix.fenlerex.explorer.app.unlock.UnlockManager;
import com.pelvorix.fenlerex.explorer.view.FileExplorerActivity;
import com.pelvorix.fenlerex.statistics.StatisticsLogger;
import com.pelvorix.fenlerex.statistics.StatisticsManager;
import com.pelvorix.fenlerex.ui.floatingwindows.FloatingPages;
import com.pelvorix.fenlerex.util.AppHandler;
import com.pelvorix.fenlerex.util.Logger;
import com.pelvorix.fenlerex.util.ThreadHelper;
import com.pelvorix.fenlerex.view.ExplorerPage;

import es.AdPages;
import es.AnalysisAdCard;
import es.CardItem;
import es.CmsCard;
import es.KeyedCard;
import es.PermissionChecker;
import es.PremiumListener;
import es.PurchaseHelper;
import es.SumPages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class CmsCardBaseAdapter<T> extends RecyclerView.Adapter {

    /**
     * Key the adapter registered and loaded under; reloadCards loads it again.
     */
    public String cardKey;
    /**
     * -1 means nothing loaded yet or a forced reload, 1 means the last load used the cache, 0
     * means it did not; loadCards fetches again only when the requested mode differs.
     */
    public int loadMode = -1;
    /**
     * Sent as the "from" value of the analysis ad show event.
     */
    public String fromPage = "";
    private Context context;
    /**
     * Set by setRecyclerView or onAttachedToRecyclerView and read by getHeight and getWidth, which
     * return 0 while it is null.
     */
    protected RecyclerView recyclerView;
    /**
     * Displayed list of records and cards together; it is replaced on the main thread while
     * holding its own lock.
     */
    protected List<Object> items = new ArrayList<>();
    /**
     * Latest cards from the factory, kept so the merge can be redone without loading again.
     */
    private List<CmsCard> pendingCards = new ArrayList<>();
    private final UnlockManager.UnlockListener unlockListener;
    /**
     * Last CardItem created by bindCard or createCardViewHolder; release() releases only this one.
     */
    private CardItem currentCardItem;

    /**
     * Registered with PermissionChecker in the constructor; a premium change reloads the cards,
     * and the other two events are passed to PurchaseHelper.
     */
    private PremiumListener cardListener = new PremiumListener() {
        @Override
        public void onChanged(boolean isPremium) {
            reloadCards();
        }

        @Override
        public void onStateChanged(boolean fetching, boolean error) {
            PurchaseHelper.dispatchStateChanged(this, fetching, error);
        }

        @Override
        public void onFinish() {
            PurchaseHelper.dispatchFinish(this);
        }
    };

    /**
     * Both listeners stay registered until release() is called.
     */
    public CmsCardBaseAdapter(Context context) {
        this.context = context;
        unlockListener = new UnlockManager.UnlockListener() {
            @Override
            public void onUnlocked(String key) {
                removeCardByKey(key);
            }
        };
        UnlockManager.getInstance().addListener(unlockListener);
        PermissionChecker.getInstance().addListener(cardListener);
    }

    /**
     * The merge runs off the main thread, and the swap and notifyDataSetChanged run on it, so
     * RecyclerView sees the change only from the main thread.
     */
    private void refreshItems() {
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<Object> items = mergeCards();
                AppHandler.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CmsCardBaseAdapter.this.items) {
                            // Any extra cards are taken out of the merged list before it replaces
                            // items.
                            List<Object> extrasCards = getExtraCards();
                            if (extrasCards != null) {
                                items.removeAll(extrasCards);
                            }

                            // Cleared and refilled inside one lock, so a reader holding that lock
                            // never sees a half-filled list.
                            CmsCardBaseAdapter.this.items.clear();
                            CmsCardBaseAdapter.this.items.addAll(items);
                            notifyDataSetChanged();
                            onDataChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Puts the records first, then inserts the position-sorted cards. Example: records [A,B,C] and
     * cards at -1, 1 and 10 give [A,B,C,X] for -1, then [A,Y,B,C,X] for 1, and the card at 10 is
     * dropped because 10 is greater than the size of 5.
     */
    private List<Object> mergeCards() {
        synchronized (pendingCards) {
            List<Object> all = new ArrayList<Object>();
            List<T> records = loadCardData();
            if (records != null) {
                all.addAll(records);
            }

            sortByPosition(pendingCards);

            // With no records, every pending card is kept in sorted order and its position is
            // ignored.
            if (all.size() == 0) {
                all.addAll(pendingCards);
            } else {
                for (CmsCard card : pendingCards) {
                    int position = card.getPosition();
                    // Cards sort in ascending order, so negative positions are appended before any
                    // positive position is inserted. Each position therefore counts the cards
                    // inserted before it.
                    if (position < 0) {
                        // add to end
                        all.add(all.size(), card);
                    } else if (position <= all.size()) {
                        all.add(position, card);
                    }
                }
            }

            return all;
        }

    }

    /**
     * reloads the cards of the current key when the premium state changes
     */
    private void reloadCards() {
        // Keeps the cache choice of the last load; a reset from -1 gives false.
        boolean fromCache;

        if (loadMode == 1) {
            fromCache = true;
        } else {
            fromCache = false;
        }

        // Resetting the mode makes loadCards fetch from the factory again instead of only
        // re-merging.
        loadMode = -1;
        loadCards(cardKey, fromCache);
    }

    /**
     * registers this adapter with the card factory under the given key
     */
    private void bindCardSource(String cardKey) {
        // An empty key is not registered, but loadCards still stores it in cardKey.
        if (TextUtils.isEmpty(cardKey)) {
            return;
        }

        this.cardKey = cardKey;
        CardFactory.getInstance().register(cardKey, this);
    }

    /**
     * unregisters this adapter from the card factory
     */
    public void unregisterCardSource() {
        if (!TextUtils.isEmpty(cardKey)) {
            CardFactory.getInstance().unregister(cardKey);
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * sort cards by ascending position, null cards go last
     */
    private void sortByPosition(List<CmsCard> data) {
        if (data == null || data.size() == 0) {
            return;
        }

        // Null cards compare as greater, so they end up last.
        Collections.sort(data, new Comparator<CmsCard>() {
            @Override
            public int compare(CmsCard x, CmsCard y) {
                if (x == null && y == null) {
                    return 0;
                } else if (x == null) {
                    return 1;
                } else if (y == null) {
                    return -1;
                }

                int xPos = x.getPosition();
                int yPos = y.getPosition();
                int diff = xPos - yPos;
                // Turns the difference into -1, 0 or 1.
                return diff == 0 ? 0 : (diff < 0 ? -1 : 1);
            }
        });
    }

    /**
     * logs an ad shown event for the current explorer page
     */
    private void reportPageAdShown() {
        // Logs only when the current page is an ExplorerPage; a page id that matches no branch
        // logs nothing.
        FileExplorerActivity activity = FileExplorerActivity.getCurrent();
        if (activity != null && activity.getCurrentPage() instanceof ExplorerPage) {
            ExplorerPage page = (ExplorerPage) activity.getCurrentPage();
            String pageId = page.getPageId();
            if (AdPages.NOTI_LOGGER.equals(pageId)) {
                StatisticsManager.getInstance().logEvent("log_noti_logger_page_ad_shown", "show");
            } else if (FloatingPages.LOGGER_PAGE.equals(pageId)) {
                StatisticsManager.getInstance().logEvent("log_logger_page_ad_shown", "logger_page_ad_shown");
            } else if ("hp".equals(pageId)) {
                StatisticsManager.getInstance().logEvent("log_hp_logger_page_ad_shown", "show");
            } else if (SumPages.SPACE_SUM.equals(pageId)) {
                StatisticsManager.getInstance().logEvent("logger_spacesum_ad_show", "show");
            } else if (SumPages.APP_SUM.equals(pageId)) {
                StatisticsManager.getInstance().logEvent("logger_appsum_ad_show", "show");
            } else if (LogPages.PS_PAGE.equals(pageId)) {
                StatisticsManager.getInstance().logEvent("logger_app_ps_ad_show", "show");
            }
        }
    }

    /**
     * Picks the event by placement: "home_page_feed" logs "hp_lastadshow", "lib_log" logs a page
     * event, and "analysis" sends the card value and fromPage as JSON. Any exception is caught and
     * printed, including a NullPointerException from switching on a null placement.
     */
    private void reportAdShown(CmsCard card) {
        if (card != null) {
            try {
                String type = card.getPlacement();
                String adToken = null;
                String adName = null;
                switch (type) {
                    case "home_page_feed":
                        adToken = "lastadshow";
                        adName = "hp";
                        break;
                    case "lib_log":
                        reportPageAdShown();
                        break;
                    case "analysis":
                        if (card instanceof AnalysisAdCard) {
                            AnalysisAdCard adCard = (AnalysisAdCard) card;
                            JSONObject param = new JSONObject();
                            param.put("eventValue", adCard.getValue() + "");
                            param.put("from", fromPage);
                            StatisticsManager.getInstance().logJson(
                                    "Analysis_ad_show",
                                    param);
                        }
                        break;
                }

                // Only the "home_page_feed" case sets adName, so only it reaches this generic
                // event.
                if (!TextUtils.isEmpty(adName)) {
                    Logger.e("myUpload", adName + " ad shown");
                    StatisticsManager.getInstance().logEvent(
                            adName + "_" + adToken, adToken);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The shown flag limits the ad report and the card "show" log to the first binding of each
     * card object, even when the view is bound again.
     */
    private void markCardShown(CmsCard card) {
        String type = card.getType();
        if (!card.isShown()) {
            if (type.equals("ad")) {
                reportAdShown(card);
            }

            StatisticsLogger.logCard(card, "show");

            card.setShown(true);
        }
    }

    /**
     * Returns true for any card at a valid position, even if binding threw. It returns false when
     * the position is out of range, holds a non-card item, or has no CardItem for its key.
     */
    public boolean bindCard(RecyclerView.ViewHolder holder, int position) {

        if (position < items.size()) {
            Object item = items.get(position);

            if (item != null && item instanceof CmsCard) {
                CmsCard card = (CmsCard) item;

                try {
                    markCardShown(card);

                    // The view type is the card's factory type id, which maps back to its key.
                    int viewType = getCardType(position);
                    String key = CardFactory.getInstance().getCardKey(viewType);
                    // A CardItem is created from this position's key for each binding, so every
                    // card is bound with the logic of its own type.
                    currentCardItem = CardItemFactory.create(key);

                    if (currentCardItem == null) {
                        return false;
                    }

                    // Clicks are forwarded only when the context is an Activity.
                    currentCardItem.setClickListener((view, tag, pos1, data) -> {
                        if (context instanceof Activity) {
                            CardClickHandler.handleClick(CmsCardBaseAdapter.this, (Activity) context, view, pos1, tag, data);
                        }
                    });
                    currentCardItem.bindView(holder.itemView, card, context, position, CmsCardBaseAdapter.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Off the main thread, removes the first keyed card whose key equals the unlocked key,
     * re-merges, then swaps items on the main thread.
     */
    private void removeCardByKey(String key) {
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (pendingCards == null) {
                    return;
                }

                // Stays null unless a match is found; it is only used when needRemove is true.
                CmsCard removedCard = null;
                boolean needRemove = false;
                Iterator<CmsCard> iterator = pendingCards.iterator();
                while (iterator.hasNext()) {
                    CmsCard card = iterator.next();

                    if (!(card instanceof KeyedCard)) {
                        continue;
                    }

                    String remoteKey = ((KeyedCard) card).getKey();
                    // An empty card key never matches, even when the unlocked key is empty.
                    if (!TextUtils.isEmpty(remoteKey) && remoteKey.equals(key)) {
                        // The adapter index is looked up from the current items on the main
                        // thread, since the configured position may not match it.
                        removedCard = card;
                        needRemove = true;
                        iterator.remove();
                        break;
                    }
                }

                // No match means no merge and no notification.
                if (needRemove) {
                    final List<Object> merged = mergeCards();
                    final CmsCard removed = removedCard;
                    AppHandler.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (items) {
                                // The index is read before the list is cleared, because the
                                // removed card is gone from the new list. If it was not shown, the
                                // whole list is refreshed.
                                int c = items.indexOf(removed);
                                items.clear();
                                items.addAll(merged);
                                if (c < 0) {
                                    notifyDataSetChanged();
                                } else {
                                    // Number of items from the removed index to the end of the
                                    // new list, e.g. 10 merged items and index 3 gives 7.
                                    notifyItemRemoved(c);
                                    notifyItemRangeChanged(c, merged.size() - c);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Does not notify the RecyclerView.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Returns null when the view type has no key or no CardItem exists for the key.
     */
    public RecyclerView.ViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        String key = CardFactory.getInstance().getCardKey(viewType);
        if (key != null) {
            currentCardItem = CardItemFactory.create(key);
            if (currentCardItem == null) {
                return null;
            }

            View itemView = currentCardItem.createView(parent, context);
            return createCardHolder(itemView, currentCardItem.getType());
        }

        return null;
    }

    /**
     * Each registration made in the constructor and loadCards is undone here.
     */
    public void release() {
        UnlockManager.getInstance().removeListener(unlockListener);
        unregisterCardSource();
        PermissionChecker.getInstance().removeListener(cardListener);
        if (currentCardItem != null) {
            currentCardItem.release();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * -1000 marks an out-of-range position or a non-card item.
     */
    public int getCardType(int position) {
        if (position >= 0 && position < items.size()) {
            Object object = items.get(position);
            if (object instanceof CmsCard) {
                CmsCard card = (CmsCard) object;
                return CardFactory.getInstance().getTypeId(card);
            }
        }
        return -1000;
    }

    public int getHeight() {
        if (recyclerView == null) {
            return 0;
        }
        return recyclerView.getMeasuredHeight();
    }

    public int getWidth() {
        if (recyclerView == null) {
            return 0;
        }
        return recyclerView.getMeasuredWidth();
    }

    /**
     * Returns the size of items, or 0 when it is null.
     */
    public int getItemCount2() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Registers first, then loads from the factory only when the cache mode differs from the last
     * load. Example: starting at -1, loadCards(k, true) fetches and sets the mode to 1, and a
     * second loadCards(k, true) only re-merges.
     */
    public void loadCards(String cardKey, boolean fromCache) {
        this.bindCardSource(cardKey);

        this.cardKey = cardKey;

        if (loadMode != (fromCache ? 1 : 0)) {
            CardFactory.getInstance().load(cardKey, fromCache, new CardLoadCallback() {
                @Override
                public void onLoaded(List<CmsCard> cards) {
                    // A null result keeps the earlier pending cards but still refreshes.
                    if (cards != null) {
                        CmsCardBaseAdapter.this.pendingCards.clear();
                        CmsCardBaseAdapter.this.pendingCards.addAll(cards);
                    }
                    refreshItems();
                }
            });
        } else {
            refreshItems();
        }

        // Set right after the load is requested, before its callback may run.
        loadMode = fromCache ? 1 : 0;

    }

    public void setChangeListener(CmsCardChangeListener changeListener) {

    }

    public void onRefresh() {

    }

    /**
     * load cards data.
     */
    public abstract List<T> loadCardData();

    /**
     * called when card data changed
     */
    public void onDataChanged() {

    }

    /**
     * create card view holder
     */
    public abstract RecyclerView.ViewHolder createCardHolder(View view, String type);

    /**
     * cards to leave out of the merged list, or null for none
     */
    protected List<Object> getExtraCards() {
        return null;
    }

}
