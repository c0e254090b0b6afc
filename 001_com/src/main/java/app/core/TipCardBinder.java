/*
 * Binds card items into views inflated from the layout for the configured card type, and registers
 * itself with CardManager under the type "tip". bindView acts only on CmsCardItem. It picks one or
 * two click targets from the top and bottom texts, then fills the title, summary, description and
 * icon through CardViews helpers. Clicks are routed through the CardClickListener given to
 * setCardFactory.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.R;

import com.pelvorix.android.cards.cardfactory.CardClickListener;
import com.pelvorix.android.cards.cardfactory.CardViews;
import com.pelvorix.android.cards.cardfactory.CmsCardBaseAdapter;

public class TipCardBinder implements CardInterface {
    /**
     * Null until setCardFactory is called; passed as is to the button helpers.
     */
    private CardClickListener cardFactory;

    private String cardType;

    public TipCardBinder(String type) {
        this.cardType = type;
    }

    @Override
    public void bindView(View rootView, BaseItem item, Context context, int tag, RecyclerView.Adapter parent) {
        // Items of any other type are left unbound.
        if (item instanceof CmsCardItem) {
            CmsCardItem cmsCardItem = (CmsCardItem) item;
            try {
                String top = cmsCardItem.getTopText();
                String bottom = cmsCardItem.getBottomText();
                // With no top text, or a card type that is not a closable style, only the main
                // button is bound, labelled with the bottom text; otherwise the top text labels it
                // and a second click target is bound.
                if (TextUtils.isEmpty(top) || !CardViews.isClosableStyle(cardType)) {
                    CardViews.bindButton(rootView, item, cardFactory, bottom, cardType);
                } else {
                    CardViews.bindButton(rootView, item, cardFactory, top, cardType);
                    CardViews.bindSecondaryClick(rootView, item, cardFactory, cardType);
                    if (CardViews.isRateClickedToday(item.getCardId())) {
                        View clickView = rootView.findViewById(R.id.rate_text);
                        if (clickView instanceof TextView) {
                            // Casts context to Activity, so this branch needs an Activity context.
                            CardViews.applyLinkStyle((Activity) context, (TextView) clickView);
                        }
                    }
                }

                CardViews.setTitle(rootView, cmsCardItem.getTitle());
                CardViews.setSummary(rootView, cmsCardItem.getSummary());
                CardViews.setDescription(rootView, cmsCardItem.getDescription());
                CardViews.loadIcon(rootView, cmsCardItem.getIconUrl());
                ImageView iconView = rootView.findViewById(R.id.icon);
                // The icon height is capped only when the adapter is a CmsCardBaseAdapter, using
                // its width and height and the item's image ratio.
                if (iconView != null && parent instanceof CmsCardBaseAdapter) {
                    CmsCardBaseAdapter adapter = (CmsCardBaseAdapter) parent;
                    CardViews.setImageMaxHeight(iconView, adapter.getWidth(), adapter.getHeight(), item.getImageRatio());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardViews.getLayoutRes(this.cardType);
        // The view is not attached to parent; parent is passed only so the inflated root gets
        // matching layout parameters.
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
        // Always "tip", whatever card type was given to the constructor.
        return "tip";
    }
}
