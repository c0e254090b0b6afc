/*
 * A card handler registered under the type "function". createView inflates the layout resolved
 * from the layout name without attaching it to the parent. bindView fills the button, title,
 * description and icon from a FunctionCardItem.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardClickListener;
import com.pelvorix.android.cards.cardfactory.CardViews;

public class FunctionCardHandler implements CardInterface {
    private String mLayoutName;
    protected CardClickListener cardFactory;

    public FunctionCardHandler(String layoutName) {
        this.mLayoutName = layoutName;
    }

    @Override
    public void bindView(View view, BaseItem baseItem, Context context, int position, RecyclerView.Adapter adapter) {
        // Items of any other type are ignored and the view is left as it was.
        if(!(baseItem instanceof FunctionCardItem)) return;
        // Any exception is printed and swallowed, so a failure leaves the later fields unbound.
        // cardFactory is passed as it is and stays null until setCardFactory is called.
        try {
            FunctionCardItem funcCard = (FunctionCardItem) baseItem;
            String targetActivity = funcCard.getTargetActivity();
            CardViews.bindButton(view, baseItem, cardFactory, targetActivity, mLayoutName);
            CardViews.setTitle(view, funcCard.getTitle());
            CardViews.setDescription(view, funcCard.getDescription());
            CardViews.loadIcon(view, funcCard.getIcon());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View createView(ViewGroup viewGroup, Context context) {
        int layoutRes = CardViews.getLayoutRes(mLayoutName);
        return LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
    }

    @Override
    public void setCardFactory(CardClickListener cardClickListener) {
        this.cardFactory = cardClickListener;
    }

    @Override
    public void register() {
        CardManager.register(this);
    }

    @Override
    public String getType() {
        return "function";
    }
}
