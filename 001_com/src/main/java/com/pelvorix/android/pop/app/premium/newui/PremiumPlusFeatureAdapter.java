/*
 * RecyclerView adapter that shows BannerItem records as feature rows with an icon, a title and an
 * optional subtitle. Rows come from IViewHolder, whose cached findView lookups are reused on every
 * bind.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.premium.IViewHolder;
import com.pelvorix.android.pop.R;

import java.util.List;

public class PremiumPlusFeatureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PremiumBannerView.BannerItem> items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates IViewHolder instances.
        IViewHolder ih = (IViewHolder) holder;
        PremiumBannerView.BannerItem item = items.get(position);
        ImageView ivIcon = ih.findView(2131297621);
        ivIcon.setImageResource(item.iconRes);
        TextView tvTitle = ih.findView(R.id.tv_title);
        TextView tvSubtitle = ih.findView(2131296951);
        // A subtitleRes of -1 means no subtitle. Visibility is set in both branches because a
        // recycled row keeps the previous item's state.
        if (item.subtitleRes == -1)
            tvSubtitle.setVisibility(View.GONE);
        else {
            tvSubtitle.setVisibility(View.VISIBLE);
            tvSubtitle.setText(item.subtitleRes);
        }
        // Highlighted titles are black at 0xCC alpha (80%); the others are black at 0x66 (40%).
        tvTitle.setTextColor(item.highlighted ? 0xCC000000 : 0x66000000);
        // Starred titles get three trailing spaces with an image span on the last one; highlighted
        // rows use one star drawable and dimmed rows the other.
        if (item.hasIcon) {
            CharSequence title = holder.itemView.getContext().getString(item.titleRes);
            if (item.hasIcon) {
                title = new SpannableString(title + "   ");
                ((SpannableString) title).setSpan(
                        new BaselineImageSpan(
                                holder.itemView.getContext(),
                                item.highlighted ?
                                        2131231695 :
                                        2131231696
                        ), title.length() - 1, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvTitle.setText(title);
        } else {
            tvTitle.setText(item.titleRes);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return IViewHolder.create(parent.getContext(), 2131493363, parent);
    }
}
