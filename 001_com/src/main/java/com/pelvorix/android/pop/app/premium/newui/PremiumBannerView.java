/*
 * Shows a looping, auto-advancing carousel of premium feature cards with a dot indicator below it.
 * Items arrive through setData as BannerItem records. The inner BannerPagerAdapter renders them,
 * and InfinitePagerAdapter wraps it so InfiniteViewPager can loop around. A runnable that posts
 * itself again advances one page every three seconds. Pressing the pager pauses it, releasing
 * restarts it, and detaching from the window stops it. Sizes come from the screen width rather
 * than the parent: the pager is a fixed-ratio box and the indicator sits just under it.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.PagerAdapter;

import com.pelvorix.android.pop.app.openscreenad.DepthPageTransformer;
import com.pelvorix.android.pop.app.openscreenad.FixedDurationScroller;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.widget.CircleIndicatorView;
import com.pelvorix.android.widget.InfinitePagerAdapter;
import com.pelvorix.android.widget.InfiniteViewPager;
import com.pelvorix.android.pop.R;

import java.util.ArrayList;
import java.util.List;

public class PremiumBannerView extends FrameLayout {

    private InfinitePagerAdapter pagerAdapter;

    private InfiniteViewPager viewPager;
    private CircleIndicatorView indicator;

    private int titleColor;
    private int subtitleColor;
    private int tipColor;

    /**
     * Banner width is the full screen width minus a 38 dp gutter on each side; for example, on a
     * 1080 px screen where dpToPx(38) is 114, the width is 1080 - 228 = 852 px.
     */
    private final int bannerWidth = Resources.getSystem().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(38.0f) * 2;
    /**
     * The pager height is the width times 0.563, and the indicator starts 4 dp below it; with an
     * 852 px width that is (int) 479.676 = 479 px plus dpToPx(4).
     */
    private final int indicatorTopMargin = (int)(bannerWidth * 0.563f) + ScreenUtils.dpToPx(4.0f);

    private boolean showTitle = true;
    private boolean showIndicator = true;

    /**
     * A touch that starts at or below this y, 5 dp into the indicator row, is taken from the pager
     * by onInterceptTouchEvent.
     */
    private int interceptY = indicatorTopMargin + ScreenUtils.dpToPx(5.0f);

    private boolean intercepting = false;

    public PremiumBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PremiumBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(AttributeSet attrs) {
        inflate(getContext(), 2131493627, this);
        viewPager = findViewById(R.id.vp_content);
        indicator = findViewById(R.id.cv_indicator);
        // Turning clipping off lets pages that the pager offsets or transforms draw outside this
        // view's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        pagerAdapter = new InfinitePagerAdapter(new BannerPagerAdapter());
        // Two pages on each side of the current one are kept built, so they are ready during a
        // swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(ScreenUtils.dpToPx(12.0f));
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.setAdapter(pagerAdapter);
        // Returning false leaves the event to the pager; the listener only pauses auto-scroll on
        // press and restarts it on release or cancel.
        viewPager.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                removeCallbacks(autoScrollRunnable);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                startAutoScroll();
            }
            return false;
        });
        // The indicator is bound once here; setData binds it again with the new item count.
        indicator.bindViewPager(viewPager, pagerAdapter.getRealCount());
        FixedDurationScroller fixedScroller = new FixedDurationScroller(getContext());
        fixedScroller.attachToPager(viewPager);

        // Attributes are read by raw index into R.styleable.PremiumBannerView, each defaulting to
        // white or true, so these indices must follow the order of that styleable's attributes.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PremiumBannerView);
        titleColor = ta.getColor(0, Color.WHITE);
        subtitleColor = ta.getColor(4, Color.WHITE);
        tipColor = ta.getColor(1, Color.WHITE);
        showTitle = ta.getBoolean(5, true);
        showIndicator = ta.getBoolean(6, true);

        int dotColor1 = ta.getColor(2, Color.WHITE);
        int dotColor2 = ta.getColor(3, Color.WHITE);
        indicator.setDotColors(dotColor1, dotColor2);
        if (!showIndicator) indicator.setVisibility(GONE);
        ta.recycle();

        // Auto-scroll starts as soon as the view is built, before any items are set.
        startAutoScroll();
    }

    public int getIndicatorTopMargin() {
        return indicatorTopMargin;
    }

    public static class BannerItem {
        @DrawableRes
        public int iconRes;
        @StringRes
        public int titleRes;
        @StringRes
        public int subtitleRes;
        public boolean hasIcon; // 是否需要标题后面带星星
        public boolean highlighted = true; // 亮色标题

        public BannerItem(@DrawableRes int iconRes, @StringRes int titleRes, @StringRes int subtitleRes) {
            this(iconRes, titleRes, subtitleRes, false);
        }

        public BannerItem(@DrawableRes int iconRes, @StringRes int titleRes, @StringRes int subtitleRes, boolean hasIcon) {

            this(iconRes, titleRes, subtitleRes, hasIcon, true);
        }

        public BannerItem(@DrawableRes int iconRes, @StringRes int titleRes, @StringRes int subtitleRes, boolean hasIcon, boolean highlighted) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.subtitleRes = subtitleRes;
            this.hasIcon = hasIcon;
            this.highlighted = highlighted;
        }
    }

    private static final int DELAY = 3 * 1000;

    /**
     * Advances one page, then posts itself again through startAutoScroll, making a loop that runs
     * every DELAY (3000 ms) until stopAutoScroll removes it.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            viewPager.scrollToNext();
            startAutoScroll();
        }
    };

    /**
     * Removing any pending callback first keeps at most one runnable queued, so calling this
     * repeatedly resets the 3 s timer instead of speeding up the scroll.
     */
    public void startAutoScroll() {
        stopAutoScroll();
        postDelayed(autoScrollRunnable, DELAY);
    }

    public void stopAutoScroll() {
        removeCallbacks(autoScrollRunnable);
    }

    /**
     * Drops the queued runnable when the view leaves the window, which ends the loop.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    /**
     * The choice is made on ACTION_DOWN and kept for the rest of the gesture: a press at or below
     * interceptY sends every later event of that gesture to this view instead of the pager.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            intercepting = ev.getY() >= interceptY;
        }
        if (intercepting) return true;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Sets the indicator's top margin before the superclass places the children, so the indicator
     * sits indicatorTopMargin from the top.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (showIndicator) {
            ((MarginLayoutParams) indicator.getLayoutParams()).topMargin = indicatorTopMargin;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Measures the pager at exactly bannerWidth by bannerWidth * 0.563, then reports a height of
     * indicatorTopMargin plus a 20 dp indicator strip, or no strip when the indicator is hidden.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecViewPager = MeasureSpec.makeMeasureSpec(bannerWidth, MeasureSpec.EXACTLY);
        int heightSpecViewPager = MeasureSpec.makeMeasureSpec((int) (bannerWidth * 0.563f), MeasureSpec.EXACTLY);
        viewPager.measure(widthSpecViewPager, heightSpecViewPager);
        int height = indicatorTopMargin + (showIndicator ? ScreenUtils.dpToPx(20.0f) : 0);
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Plain adapter over items that InfinitePagerAdapter wraps. instantiateItem returns the
     * inflated view itself, which is why isViewFromObject compares by identity.
     */
    class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v = LayoutInflater.from(getContext()).inflate(2131493285, container, false);
            TextView tvTitle = v.findViewById(R.id.tv_title);
            TextView tvSubTitle = v.findViewById(R.id.tv_subtitle);
            TextView tvTip = v.findViewById(R.id.tv_tip);
            ImageView ivIcon = v.findViewById(R.id.iv_icon);
            BannerItem item = items.get(position);
            tvTitle.setText(item.titleRes);
            tvTitle.setTextColor(titleColor);

            ivIcon.setImageResource(item.iconRes);

            if (showTitle) {
                // On small screens the tip line is dropped. tvTip shows subtitleRes, while
                // tvSubTitle shows the title string.
                if (ScreenUtils.isSmallScreen()) {
                    tvTip.setVisibility(GONE);
                } else {
                    tvTip.setVisibility(VISIBLE);
                    tvTip.setText(item.subtitleRes);
                    tvTip.setTextColor(tipColor);
                }
                tvSubTitle.setVisibility(VISIBLE);
                tvSubTitle.setTextColor(subtitleColor);

                //标题是否带星星
                CharSequence title = PremiumBannerView.this.getResources().getString(item.titleRes);
                // Three spaces are appended and the image span covers only the last one, leaving
                // two spaces between the text and the star.
                if (item.hasIcon) {
                    title = new SpannableString(title + "   ");
                    ((SpannableString) title).setSpan(new BaselineImageSpan(PremiumBannerView.this.getContext(), 2131231695), title.length() - 1, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvSubTitle.setText(title);
            } else {
                tvTip.setVisibility(GONE);
                tvSubTitle.setVisibility(GONE);
            }
            container.addView(v);
            return v;
        }
    }

    private List<BannerItem> items = new ArrayList<>();

    /**
     * Copies the list into items, rebinds the indicator to the new size when it is shown, and sets
     * the adapter again so the pager rebuilds its pages from the new data.
     */
    public void setData(List<BannerItem> datas) {
        items.clear();
        items.addAll(datas);
        if (showIndicator)
            indicator.bindViewPager(viewPager, items.size());
        viewPager.setAdapter(pagerAdapter);
    }

}
