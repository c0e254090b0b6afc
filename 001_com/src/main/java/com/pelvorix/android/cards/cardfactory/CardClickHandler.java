/*
 * Turns a click on a card into an action chosen from the layout id, the card's type string and its
 * card style: unlock requests, opening links or web pages, launching other apps, or bumping a
 * displayed count. handleCardClick is the single entry point; the private helpers do the link
 * opening, the market check and the count update, and mapStatSource converts card sources into
 * stats source names. Every click that reaches handleCardClick is logged as "click" through
 * EventTracker.
 */
package com.pelvorix.android.cards.cardfactory;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.app.messagebox.info.InfoMessageBoxDataEntry;
import com.pelvorix.android.pop.app.messagebox.info.InfoMessageBoxTextEntry;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.Logger;

import app.core.AmountCardEntry;
import app.core.BaseItem;
import app.core.CountCardEntry;
import app.core.LinkCardEntry;
import app.core.LockCardEntry;
import app.core.ResourceCleaner;
import app.core.UrlLauncher;
import app.core.WebCardEntry;

public class CardClickHandler {


    /**
     * Works only when the clicked view is a TextView and reads the current count from its text.
     * Example: "1,234" loses its commas to become "1234", is parsed to 1234 and incremented to
     * 1235, then passes through CardViews.formatAmount. Empty text counts as "0". Text that is not
     * a number after removing commas makes Long.valueOf throw NumberFormatException, which is not
     * caught here.
     */
    private static void incrementCount(Activity context, BaseItem card, View view) {
        if (view instanceof TextView) {
            if (CardViews.isRateClickedToday(card.getCardId())) {
                return;
            }
            // Recorded before the label changes, so a second click on the same card id returns
            // early at the check above.
            CardViews.recordRateClick(card.getCardId());
            // Also disables further clicks on this view, in addition to the per-card check above.
            view.setClickable(false);
            TextView tv = (TextView) view;
            String countStr = tv.getText().toString();
            if (TextUtils.isEmpty(countStr)) {
                countStr = "0";
            }
            countStr = countStr.replace(",", "");
            long newCount = Long.valueOf(countStr) + 1;
            String countFormat = CardViews.formatAmount(String.valueOf(newCount));

            // Writes the formatted value back into the card model so it matches the label. Only
            // AmountCardEntry and CountCardEntry are updated; any other card type changes the
            // label alone.
            if (card instanceof AmountCardEntry) {
                ((AmountCardEntry) card).setAmount(countFormat);
            } else if (card instanceof CountCardEntry) {
                ((CountCardEntry) card).setAmount(countFormat);
            }
            // 更新 UI
            CardViews.setLabel(tv, countFormat);
            CardViews.applyLinkStyle(context, tv);
            RateFetcher.fetchRateInfo(card, null);
        }
    }


    /**
     * For layout ids 2 and 3 the action comes from card.getType(). Any other layout id acts only
     * when cardType is a closable style, and then only for the two message-box entry classes. The
     * casts in the branches require the card's class to match its type string, otherwise
     * ClassCastException is thrown.
     */
    public static void handleCardClick(CmsCardBaseAdapter adapter, Activity context, View view,
            int layoutId, BaseItem card, String cardType) {
        String type = card.getType();
        if (layoutId == 2 || layoutId == 3) {
            if ("rate".equals(type)) {
                ResourceCleaner.showRateCard(context, card.getSource());
            } else if ("share".equals(type)) {
            } else if ("adunlock".equals(type)) {
                String source = "";
                if ("s03".equals(type)) {

                } else if ("s05".equals(type)) {

                } else {

                }
                // The lock id acts as both the request's lock id and the trace route's action id,
                // and the mapped source fills both the route and "from". An unknown card source
                // maps to "".
                String actionId = ((LockCardEntry) card).getLockId();
                source = mapStatSource(card.getSource());
                UnlockManager.UnlockRequest request = new UnlockManager.UnlockRequest<>();
                request.setContext(context);
                request.setMode(4);
                request.setLockId(actionId);
                request.setRoute(TraceRoute.create(source, actionId));
                request.setFrom(source);
                UnlockManager.getInstance().requestUnlock(request);
            } else if ("permission".equals(type)) {
            } else if ("recommend".equals(type)) {
                ExternalAppLauncher.openLinkTarget(context, card);
            } else if ("function".equals(type)
                    || "subscribe".equals(type)) {
                // Cards of type "function" and "subscribe" must be LinkCardEntry instances;
                // openLink ignores an empty link.
                openLink(((LinkCardEntry) card).getLink(), context);
            } else if ("tip".equals(type)) {
                if (!"s06".equals(type)) {
                    if (CardViews.isClosableStyle(cardType)) {
                        incrementCount(context, card, view);
                    }
                }
            } else if ("topic".equals(type)) {
                if (CardViews.isClosableStyle(cardType)) {
                    incrementCount(context, card, view);
                }
            } else if ("web".equals(type)) {
                openWebPage(((WebCardEntry) card).getLink(), context);
            }
        } else {
            if (CardViews.isClosableStyle(cardType)) {
                if (card instanceof InfoMessageBoxTextEntry) {
                    openLink(((InfoMessageBoxTextEntry) card).getText(), context);
                } else if (card instanceof InfoMessageBoxDataEntry) {
                    InfoMessageBoxDataEntry data = ((InfoMessageBoxDataEntry) card);
                    // When the entry carries both a market intent and a package name, that launch
                    // is used; otherwise its title is opened as a link.
                    if (handleMarketIntent(data, context)) {
                        Logger.logInfo("InfoMessageBoxTopic", "handle market");
                    } else {
                        openLink(((InfoMessageBoxDataEntry) card).getTitle(), context);
                    }
                }
            }
        }
        // Reached on every path, including types that have no action such as "share" and
        // "permission".
        EventTracker.logCardAction(card, "click");
    }

    /**
     * Converts a card source into the unlock stats source. Example: "clean_result" gives "clean".
     * Any other value, including null, gives "".
     */
    public static String mapStatSource(String cardSource) {
        // 解锁来源
        if ("clean_result".equals(cardSource)) {
            return "clean";
        }
        if ("analysis".equals(cardSource)) {
            return "analysis";
        }
        if ("home_page_feed".equals(cardSource)) {
            return "home";
        }
        return "";
    }

    /**
     * Removes every space from the string before launching it. Null or empty input does nothing.
     */
    private static void openLink(String message, Activity activity) {
        if (!TextUtils.isEmpty(message)) {
            UrlLauncher.launchUrl(message.replace(" ", ""), activity);
        }
    }

    /**
     * Reads the entry's message as the intent, its link as the package name and its priority as
     * the number. Returns true, after launching, only when both intent and package name are
     * non-empty.
     */
    private static boolean handleMarketIntent(InfoMessageBoxDataEntry data, Activity activity) {
        String intent = data.getMessage();
        String pkgName = data.getLink();
        int number = data.getPriority();
        if (!TextUtils.isEmpty(intent) && !TextUtils.isEmpty(pkgName)) {
            ExternalAppLauncher.openAppLink(activity, pkgName, intent, number);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Same space stripping and empty check as openLink, but the URL is opened in the browser.
     */
    private static void openWebPage(String url, Activity activity) {
        if (!TextUtils.isEmpty(url)) {
            AppUtils.openBrowser(activity, url.replace(" ", ""));
        }
    }
}
