/*
 * Inflates the list row used for ad cards and, on bind, hands the row's banner container to
 * AdManager so it can request an ad of the card's type. Only AdCardData items with a non-null ad
 * type start a request; any other item leaves the row untouched. The recycle and click-listener
 * hooks do nothing, and the card reports its type as "default".
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardClickListener;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ad.cn.EmptyAdFailureCallback;
import com.pelvorix.android.pop.app.ad.cn.AdManager;
import com.pelvorix.android.pop.app.ad.cn.AdType;

public class AdCardFactory implements CardInterface {
    @Override
    public void bindView(View itemView, final BaseItem t, final Context context, final int position,
                         RecyclerView.Adapter adapter) {
        if (t instanceof AdCardData) {
            FrameLayout frameLayout = itemView.findViewById(R.id.ecollege_banner);
            AdCardData adCardData = (AdCardData) t;
            AdType adType = adCardData.getAdType();
            if (adType != null) {
                showAd(context, frameLayout, adType);
            }
        }
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file_li_ad, parent, false);
    }

    @Override
    public void recycle() {

    }

    @Override
    public void setCardFactory(CardClickListener clickListener) {

    }

    @Override
    public String getType() {
        return "default";
    }

    private void showAd(final Context context, ViewGroup parent, AdType adType) {
        // The failure callback is an anonymous subclass with no body, so a failed request gets
        // only the behavior EmptyAdFailureCallback itself defines.
        AdManager.requestAd(context, parent, new EmptyAdFailureCallback() {}, adType);
    }
}
