/*
 * Renders the end of the log list in one of three states. If the holder was built with showPromo,
 * it shows a promotion label on a themed background regardless of the bound value. Otherwise the
 * bound Boolean picks between a loading label with a spinner and a no-more label. Views are found
 * once in initViews, which the base constructor calls before bind can run.
 */
package com.pelvorix.android.pop.app.log.viewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvorix.android.cards.cardfactory.CardRegistry;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.TypedMap;

public class LogFooterViewHolder extends LogViewHolder {
    private LinearLayout container;
    private TextView label;
    private ProgressBar progress;
    /**
     * Fixed at construction; when true, bind ignores the loading flag entirely.
     */
    private boolean showPromo;

    public LogFooterViewHolder(@NonNull ViewGroup parent, boolean showPromo) {
        super(parent, R.layout.log_group_footer_loading);
        this.showPromo = showPromo;
    }

    @Override
    public void bind(Object o) {
        // The bound object must be a Boolean; a null would fail on unboxing.
        boolean loading = (boolean) o;
        label.setVisibility(View.VISIBLE);
        if (showPromo) {
            progress.setVisibility(View.GONE);
            label.setText(R.string.summary_pro_vertion);
            container.setBackground(ThemeManager.getInstance().getDrawable(R.drawable.bg_log_promo));
            container.setOnClickListener((v)->{
                CardRegistry.getInstance().onCardDismissed("lib_log");
                TypedMap bundle = new TypedMap();
                bundle.put("input", "hp");
                bundle.put("showAd", true);
                ((FileExplorerActivity) context).openPath("log://", bundle);
            });
        } else if (loading) {
            // The loading and no-more branches only change text and spinner, so a container
            // background or click listener set by the promo branch is not reset.
            label.setText(R.string.log_card_loading);
            progress.setVisibility(View.VISIBLE);
        } else {
            label.setText(R.string.log_card_no_more);
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(View itemView) {
        container = itemView.findViewById(R.id.log_footer_container);
        label = itemView.findViewById(R.id.log_footer_label);
        progress = itemView.findViewById(R.id.log_footer_progress);
    }
}
