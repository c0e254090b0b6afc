/*
 * Card of type "rate": register adds it to CardManager, setCardFactory stores the click listener,
 * and each bind passes that listener and the rate target to CardViews.bindButton.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardClickListener;
import com.pelvorix.android.cards.cardfactory.CardViews;

public class RateCard implements CardInterface {
    private CardClickListener cardContext;
    private String rateTarget;

    public RateCard(String rateTarget) {
        this.rateTarget = rateTarget;
    }

    @Override
    public void bindView(View view, BaseItem baseItem, Context context, int position, RecyclerView.Adapter adapter) {
        // cardContext is null until setCardFactory has been called.
        CardViews.bindButton(view, baseItem, cardContext, null, rateTarget);
    }

    @Override
    public View createView(ViewGroup viewGroup, Context context) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent still
        // supplies layout parameters.
        return LayoutInflater.from(context).inflate(2131493027, viewGroup, false);
    }

    @Override
    public void setCardFactory(CardClickListener cardContext) {
        this.cardContext = cardContext;
    }

    @Override
    public void register() {
        CardManager.register(this);
    }

    @Override
    public String getType() {
        return "rate";
    }
}
