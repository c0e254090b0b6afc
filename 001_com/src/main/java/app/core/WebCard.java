package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardClickListener;
import com.pelvorix.android.cards.cardfactory.CardViews;

/**
 * A "web" card: its button hands the click on, and CardClickHandler opens the card's link in the
 * browser.
 */
public class WebCard implements CardInterface {
    private CardClickListener cardFactory;
    private String cardType;

    public WebCard(String cardType) {
        this.cardType = cardType;
    }

    @Override
    public void bindView(View view, BaseItem item, Context context, int position, RecyclerView.Adapter adapter) {
        CardViews.bindButton(view, item, cardFactory, null, cardType);
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        return LayoutInflater.from(context).inflate(CardViews.getLayoutRes(cardType), parent, false);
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
        return "web";
    }
}
