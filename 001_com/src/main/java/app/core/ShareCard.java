/*
 * Card of type "share" that inflates a layout chosen by cardKey and binds a ShareCardItem's
 * button, description and icon into it. setCardFactory supplies the listener handed to the button,
 * which gets null if that was never called. register hands the card to CardManager.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardClickListener;
import com.pelvorix.android.cards.cardfactory.CardViews;
import com.pelvorix.android.pop.app.cleaner.CleanResultCmsAdapter;
import com.pelvorix.fs.util.FileUtils;

public class ShareCard implements CardInterface {

    private CardClickListener cardFactory;
    private String cardKey;

    public ShareCard(String cardKey) {
        this.cardKey = cardKey;
    }

    @Override
    public void bindView(View fillUpper, BaseItem item, Context mContext, int position, RecyclerView.Adapter adapter) {

        // Any other item type, including null, leaves the view untouched.
        if (item == null || !(item instanceof ShareCardItem)) {
            return;
        }

        try {
            ShareCardItem cardItem = (ShareCardItem) item;
            String actionTitle = cardItem.getActionTitle();
            CardViews.bindButton(fillUpper, item, cardFactory, actionTitle, cardKey);
            String desc = cardItem.getDescription();
            // Under the clean-result adapter, the description is used as a format string, and its
            // argument is the adapter's pending delay as rendered by FileUtils.formatSize.
            if (adapter instanceof CleanResultCmsAdapter) {
                desc = String.format(desc, FileUtils.formatSize(((CleanResultCmsAdapter) adapter).getPendingDelay()));
            }
            CardViews.setDescription(fillUpper, desc);
            CardViews.loadIcon(fillUpper, cardItem.getIcon());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardViews.getLayoutRes(cardKey);
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void setCardFactory(CardClickListener cardFactory) {
        this.cardFactory = cardFactory;
    }

    @Override
    public void register() {
        CardManager.register(this);
    }

    @Override
    public String getType() {
        return "share";
    }
}
