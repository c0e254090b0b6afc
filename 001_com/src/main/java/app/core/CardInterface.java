package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardClickListener;

/**
 * One kind of card in a card list: makes its view, binds a card's data to it and reports clicks
 * to the listener it is given.
 */
public interface CardInterface {
    View createView(ViewGroup parent, Context context);

    void bindView(View view, BaseItem item, Context context, int position, RecyclerView.Adapter adapter);

    void setCardFactory(CardClickListener listener);

    String getType();

    default void register() {
    }

    default void recycle() {
    }
}
