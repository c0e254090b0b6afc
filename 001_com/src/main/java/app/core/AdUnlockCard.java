/*
 * Renders an ad-unlock card in a RecyclerView. createView inflates a layout looked up from the
 * card id given to the constructor, and bindView fills that view from an AdUnlockItem. The click
 * listener stored by setCardFactory is passed to the button binding, so it should be set before
 * items are bound. register adds this card to CardManager, and getType reports it as "adunlock".
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardClickListener;
import com.pelvorix.android.cards.cardfactory.CardViews;

public class AdUnlockCard implements CardInterface {

    private String cardId;
    private CardClickListener factory;

    public AdUnlockCard(String id) {
        this.cardId = id;
    }

    @Override
    public void bindView(View view, BaseItem item, Context context, int position, RecyclerView.Adapter adapter) {
        // Items of any other type are skipped without error and leave the view as it was.
        if (item instanceof AdUnlockItem) {
            // An exception in any step is printed and skips every later step, so a view can be
            // left partly bound.
            try {
                AdUnlockItem info = (AdUnlockItem) item;
                String cardType = info.getCardType();
                CardViews.bindButton(view, info, factory, cardType, cardId);
                //标题
                CardViews.setTitle(view, info.getTitle());
                //描述
                CardViews.setDescription(view, info.getDescription());
                //图标
                CardViews.loadIcon(view, info.getIcon());
                //底部说明
                CardViews.setFooterVisible(view, info.isFooterVisible());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardViews.getLayoutRes(cardId);
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void setCardFactory(CardClickListener factory) {
        this.factory = factory;
    }

    @Override
    public void register() {
        CardManager.register(this);
    }

    @Override
    public String getType() {
        return "adunlock";
    }
}
