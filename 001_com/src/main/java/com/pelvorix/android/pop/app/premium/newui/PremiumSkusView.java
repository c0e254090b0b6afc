/*
 * Lays out up to three purchase options side by side and tracks which one is selected. setSkus
 * rebuilds the row from ProductInfo entries, creating one card per entry and storing that entry in
 * the card's tag. A tap reads the tag, highlights the card and notifies the SkuSelectListener. The
 * entry flagged selected is kept as retainSku and is selected once the row is built.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.pop.R;

import app.core.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class PremiumSkusView extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the ProductInfo entries last passed to setSkus, at most three; it stores entries, not
     * views.
     */
    private List<ProductInfo> skuViews = new ArrayList<>();

    /**
     * retainSku is the last entry flagged selected during setSkus; selectedSku follows the user's
     * taps.
     */
    private ProductInfo retainSku;
    private ProductInfo selectedSku;

    interface SkuSelectListener {
        void onSkuSelected(ProductInfo sku);
    }

    private SkuSelectListener listener;

    public PremiumSkusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @SuppressLint("SetTextI18n")
    private View createSkuView(Context context, ProductInfo sku) {
        View v = LayoutInflater.from(context).inflate(2131493629, this, false);

        TextView tvDuration = v.findViewById(R.id.tv_duration);
        tvDuration.setText(sku.displayDuration);

        TextView tvAmount = v.findViewById(R.id.tv_amount);
        TextView tvCurrency = v.findViewById(R.id.tv_currency);

        // A ready-made priceText takes priority and hides the currency label; otherwise totalPrice
        // is treated as cents, so 1299 becomes 12.99.
        if (!TextUtils.isEmpty(sku.priceText)) {
            tvCurrency.setVisibility(GONE);
            tvAmount.setText(sku.priceText);
        } else {
            float price = sku.totalPrice / 100.0f;
            // Dollar prices keep their decimals at 26 sp. Yuan prices above 1 are cut to whole
            // units, so 2599 shows 25, while 99 shows 0.99 and exactly 100 shows 1.0.
            if (sku.isDollar) {
                tvAmount.setText(String.valueOf(price));
                tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                tvCurrency.setText("$");
            } else {
                if (price > 1) {
                    tvAmount.setText(String.valueOf((int)price));
                } else {
                    tvAmount.setText(String.valueOf(price));
                }
                tvCurrency.setText("￥");
            }
        }

        TextView tvSummary = v.findViewById(R.id.tv_summary);
        if (TextUtils.isEmpty(sku.displaySummary)) {
            tvSummary.setVisibility(GONE);
        } else {
            tvSummary.setVisibility(VISIBLE);
            if (sku.summaryDeletedStyle) {
                SpannableString spannableString = new SpannableString(sku.displaySummary);
                spannableString.setSpan(new StrikethroughSpan(), 0, sku.displaySummary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvSummary.setText(spannableString);
            } else {
                tvSummary.setText(sku.displaySummary);
            }
        }

        TextView tvTag = v.findViewById(R.id.tv_tag);
        // Only the first tag is shown; limitTime adds a leading drawable to the tag view whether
        // or not the tag is visible.
        if (sku.tags.isEmpty()) {
            tvTag.setVisibility(GONE);
        } else {
            tvTag.setText(sku.tags.get(0));
        }
        if (sku.limitTime)
            tvTag.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(2131231855),
                    null, null, null);

        // The tag links the card to its sku for onClick and selectSkuView. The view is added to
        // this layout here, so callers must not add it again.
        v.setOnClickListener(this);
        v.setTag(sku);
        addView(v);
        return v;
    }

    /**
     * Each card pivots at its bottom centre so the 1.05 vertical scale grows upward. Before layout
     * the height is 0, so 136 dp is used for the pivot instead. Running animations are cancelled
     * first so that rapid taps do not stack.
     */
    private void selectSkuView(View v) {
        selectedSku = (ProductInfo) v.getTag();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean selected = child == v;
            child.setSelected(selected);
            child.setPivotX(child.getWidth() >> 1);
            int h = child.getHeight();
            if (h == 0) h = ScreenUtils.dpToPx(136.0f);
            child.setPivotY(h);
            child.animate().cancel();
            child.animate()
                    .scaleY(selected ? 1.05f : 1.0f)
                    .start();
        }
        if (listener != null) listener.onSkuSelected(selectedSku);
    }

    public ProductInfo getRetainSku() {
        return retainSku;
    }

    public ProductInfo getSelectedSku() {
        return selectedSku;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ProductInfo) {
            selectSkuView(v);
        }
    }

    public void setListener(SkuSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is fixed at 150 dp whatever the parent's spec is.
        int h = ScreenUtils.dpToPx(150.0f);

        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setSkus(@NonNull List<ProductInfo> skus) {
        // Entries past the third are dropped; an empty list clears the row and returns before any
        // card is built.
        if (skus.size() > 3) skus = skus.subList(0, 3);
        skuViews.clear();
        skuViews.addAll(skus);
        removeAllViews();
        if (skus.isEmpty()) return;

        Context context = getContext();
        // Cards are inflated with a themed context unless the given one is already an appcompat
        // ContextThemeWrapper.
        if (!(context instanceof ContextThemeWrapper)) {
            context = new ContextThemeWrapper(context, 2131886464);
        }

        int count = skus.size();
        View selectedView = null;

        for (int i = 0; i < count; i++) {
            ProductInfo sku = skus.get(i);
            View v = createSkuView(context, sku);
            LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
            // With several cards, each gets an equal share of the width by weight; a single card
            // is centred at a fixed 150 dp.
            if (count > 1) {
                layoutParams.weight = 1;
                layoutParams.width = 0;
            } else {
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = ScreenUtils.dpToPx(150.0f);
            }

            v.setLayoutParams(layoutParams);

            // If several entries are flagged selected, the last one wins; if none are, no card is
            // highlighted and the listener is not called.
            if (sku.selected) {
                retainSku = sku;
                selectedView = v;
            }
        }

        if (selectedView != null) {
            selectSkuView(selectedView);
        }
    }


}
