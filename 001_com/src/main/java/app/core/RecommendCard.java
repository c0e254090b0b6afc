/*
 * Binds recommendation cards. createView inflates a layout chosen from cardType. bindView fills
 * the button, title, summary, description and icon from an AppLinkTarget through CardViews
 * helpers, and uses styled variants when cardType is "s03". The click listener must be set with
 * setCardFactory before binding, because it is handed to the button binders. register adds the
 * card to CardManager.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardClickListener;
import com.pelvorix.android.cards.cardfactory.CardViews;
import com.pelvorix.android.cards.cardfactory.ExternalAppLauncher;
import com.pelvorix.android.pop.R;

public class RecommendCard implements CardInterface {
    private String cardType;
    /**
     * Stays null until setCardFactory is called, and is passed as-is to the button binders.
     */
    private CardClickListener cardFactory;

    public RecommendCard(String cardType) {
        this.cardType = cardType;
    }

    @Override
    public void bindView(View view, BaseItem cardData, Context context, int adpos,
                     RecyclerView.Adapter adapter) {
        // Any other BaseItem type is left unbound.
        if (cardData instanceof AppLinkTarget) {
            try {
                AppLinkTarget link = (AppLinkTarget) cardData;
                String tag = link.getButtonText();
                String btnPacName = link.getButtonPackageName();
                // With no target package, the button shows the link's own button text. With a
                // package, the label depends on installation: an installed app gets the launch
                // string, otherwise the get-it string.
                if (TextUtils.isEmpty(btnPacName)) {
                    CardViews.bindButton(view, cardData, cardFactory, tag, cardType);
                } else {
                    String btnText;
                    boolean isTargetInstalled = ExternalAppLauncher
                            .isPackageInstalled(btnPacName);
                    if (isTargetInstalled) {
                        btnText = context.getString(R.string.launch);
                    } else {
                        btnText = context.getString(R.string.cards_badges_get_it);
                    }
                    // The styled variant receives the link itself rather than the computed label.
                    if (cardType.equals("s03")) {
                        CardViews.bindStyledButton(context, view, cardData, link, cardFactory, cardType);
                    } else {
                        CardViews.bindButton(view, cardData, cardFactory, btnText, cardType);
                    }
                }

                String title = link.getTitle();
                if (cardType.equals("s03")) {
                    String color = link.getTitleColor();
                    CardViews.setTitleWithColor(view, title, color);
                } else {
                    CardViews.setTitle(view, title);
                }

                String summary = link.getSummary();
                CardViews.setSummary(view, summary);

                String desc = link.getDescription();
                CardViews.setDescription(view, desc);

                String iconUrl = link.getIconUrl();
                if (cardType.equals("s03")) {
                    CardViews.loadIconAndFit(view, iconUrl, adapter);
                } else {
                    CardViews.loadIcon(view, iconUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int viewId = CardViews.getLayoutRes(cardType);
        return LayoutInflater.from(context).inflate(viewId, parent, false);
    }

    @Override
    public void setCardFactory(CardClickListener listener) {
        cardFactory = listener;
    }

    @Override
    public void register() {
        CardManager.register(this);
    }

    @Override
    public String getType() {
        return "recommend";
    }
}
