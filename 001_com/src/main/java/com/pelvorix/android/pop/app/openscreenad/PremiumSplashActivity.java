/*
 * Shows a premium upsell screen built from a PremiumSplashInfoData parcel in the launching intent,
 * and finishes at once if that parcel is missing or empty. onCreate loads the info, inflates the
 * layout and runs init. init sets up the auto-scrolling banner pager, binds the promotion and
 * buy-button text for one SKU, and inflates focusable SKU panels when there are several choices;
 * focusing a panel rebinds the text to its SKU. A single Handler drives banner auto-scroll: it
 * starts in onResume and is cleared in onPause and onDestroy. The activity also finishes itself
 * when PremiumManager reports a true premium state.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.viewHolder.PpTraceReporter;
import com.pelvorix.android.pop.app.premium.PremiumSplashInfoData;
import com.pelvorix.android.pop.app.premium.PremiumSplashPrefs;
import com.pelvorix.android.pop.app.premium.newui.BaselineImageSpan;
import com.pelvorix.android.pop.app.premium.newui.PremiumBannerView;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.view.ShimmerView;
import com.pelvorix.android.widget.CircleIndicatorView;
import com.pelvorix.android.widget.InfinitePagerAdapter;
import com.pelvorix.android.widget.InfiniteViewPager;

import app.core.ThemeUiHelper;
import app.core.ThemeListener;
import app.core.PremiumManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumSplashActivity extends ESActivity implements View.OnClickListener, ThemeListener {
    private TextView promoText;
    private TextView buttonText;
    private InfiniteViewPager viewPager;
    private ShimmerView shimmerView;
    /**
     * True when SKU panels are shown; it also moves the title down, changes the title margin
     * inside banner pages and selects page_type p2 in tracked events.
     */
    private boolean hasSkuPanels = false;

    private PremiumSplashInfoData splashInfo;
    /**
     * Banner items read by BannerPagerAdapter; setupBanners replaces them from PremiumManager
     * before the adapter is attached.
     */
    private List<PremiumBannerView.BannerItem> banners = new ArrayList<>();


    /**
     * Order matters here: setupBanners must assign viewPager before inflateSkuViews changes its
     * margin, and hasSkuPanels must be set before trackEvent reads it for page_type.
     */
    private void init() {
        View closeBtn = findViewById(R.id.close_btn);
        promoText = findViewById(R.id.splash_promotion_title);
        buttonText = findViewById(R.id.premium_btn);
        shimmerView = findViewById(R.id.shimmer_view);
        buttonText.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        setupBanners();
        // The button shows the primary SKU and falls back to the secondary one; with neither,
        // promotion and button keep their layout text.
        if (splashInfo.primarySku != null) {
            bindSku(splashInfo.primarySku);
        } else if (splashInfo.secondarySku != null) {
            bindSku(splashInfo.secondarySku);
        }
        // Panels appear only when there is a secondary SKU or more than one SKU in total, so a
        // single offer shows just the button.
        if (!splashInfo.isEmpty() && (splashInfo.hasSecondarySku || splashInfo.getSkuCount() > 1)) {
            hasSkuPanels = true;
            inflateSkuViews();
        }
        if (hasSkuPanels){
            ((RelativeLayout.LayoutParams) findViewById(R.id.title).getLayoutParams()).topMargin =
                    ScreenUtils.dpToPx(35);
        }
        traceRoute = TraceRoute.create("PremiumSplash");
        // Both branches report the same trace; only the label differs, vmp2 for several SKUs and
        // vmp1 otherwise.
        if (splashInfo.getSkuCount() > 1) {
            PpTraceReporter.reportTrace(traceRoute);
            trackEvent("show", "vmp2");
        } else {
            PpTraceReporter.reportTrace(traceRoute);
            trackEvent("show", "vmp1");
        }
    }

    /**
     * Reads the info parcel; null or empty info makes onCreate finish before any view is set up.
     */
    private boolean loadInfoFromIntent() {
        splashInfo = getIntent().getParcelableExtra("info");
        return splashInfo != null && !splashInfo.isEmpty();
    }

    /**
     * Enlarges the first number in price and can make it bold, shrinking it as it gets longer;
     * returns null when price has no digits. The size starts at normalTextSize in dip. It drops by
     * 1 when the non-number part is longer than one character, and by 3, 6 or 9 for numbers of 5,
     * 6 or more characters. Example: "12.99 USD" at 28 gives the number at 0..5 with a unit length
     * of 4. The size becomes 28-1-3=24, and because the unit has at least 3 characters, the text
     * at 5..9 is scaled to 0.7.
     */
    public static SpannableString buildPriceSpan(String price, int normalTextSize, boolean showBig) {
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher margin = pattern.matcher(price);
        if (margin.find()) {
            String number = margin.group();
            if (TextUtils.isEmpty(number)) {
                return null;
            }
            int start = price.indexOf(number);
            int end = start + number.length();
            SpannableString spannableString = new SpannableString(price);

            int numberLength = number.length();
            int unitLength = price.length() - number.length();
            int adjustedSize = normalTextSize;
            if (unitLength > 1) {
                adjustedSize -= 1;
            }
            if (numberLength == 5) {
                adjustedSize -= 3;
            } else if (numberLength == 6) {
                adjustedSize -= 6;
            } else if (numberLength > 6) {
                adjustedSize -= 9;
            }

            // When the number starts the string, the shrunk unit span follows it; otherwise the
            // span covers unitLength characters from index 0.
            if (unitLength >= 3) {
                int start1 = 0;
                if (start == 0) {
                    start1 = end;
                }
                spannableString.setSpan(new RelativeSizeSpan(0.7F), start1, start1 + unitLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            spannableString.setSpan(new AbsoluteSizeSpan(adjustedSize, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (showBig) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }
        return null;
    }

    /**
     * Sets the promotion line and the buy button for one SKU; it runs at start-up and again each
     * time a SKU panel gains focus. Button text priority: explicit pButtonText first, then a
     * struck-through sale price followed by the current price, then a resource string chosen by
     * product type.
     */
    private void bindSku(@NonNull PremiumSplashInfoData.PremiumSplashSku sku) {
        if (TextUtils.isEmpty(sku.pPromotionTips)) {
            promoText.setText(R.string.text_premium_permanent_desc);
        } else {
            promoText.setText(sku.pPromotionTips);
        }
        if (!TextUtils.isEmpty(sku.pButtonText)) {
            buttonText.setText(sku.pButtonText);
        } else if (!TextUtils.isEmpty(sku.pSkuSale)) {
            // Example: sale "$9.99" and price "$4.99" give "$9.99   $4.99". Characters 0..5 are
            // 15dp, grey and struck through; 5..13 are 17dp in the price color. dpToPx converts
            // the sizes because these spans take pixel values.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(sku.pSkuSale).append("   ").append(sku.pSkuPrice);
            AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(ScreenUtils.dpToPx(15));
            int firstEnd = sku.pSkuSale.length();
            ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.color_5C5869));
            builder.setSpan(span1, 0, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(span2, 0, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StrikethroughSpan(), 0, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(ScreenUtils.dpToPx(17)),
                    firstEnd, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.premium_buy_price_text_color)),
                    firstEnd, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            buttonText.setText(builder);
        } else {
            if (PremiumManager.isPremiumProduct(sku.pSkuId)) {
                buttonText.setText(R.string.premium_permanent_buy);
            } else {
                buttonText.setText(R.string.text_premium_permanent_button);
            }
        }
    }

    /**
     * Raises the pager by 138dp to make room for the panels, then inflates the stub;
     * ViewStub.inflate works only once, so this method must run only one time. Each present SKU
     * gets a panel: gaining focus scales it to 1.1, marks it selected and rebinds the button,
     * while a click just requests focus, so touch and key navigation select the same way. A
     * missing SKU hides its panel.
     */
    private void inflateSkuViews() {
        ((RelativeLayout.LayoutParams)viewPager.getLayoutParams()).bottomMargin = ScreenUtils.dpToPx(138);
        ViewStub stub = findViewById(R.id.sku_stub);
        View root = stub.inflate();
        View sku1 = root.findViewById(R.id.sku1);
        if (splashInfo.primarySku != null) {
            TextView hot = findViewById(R.id.msg_sku_hot);
            TextView period = findViewById(R.id.msg_sku_period);
            TextView price = findViewById(R.id.msg_sku_price);
            sku1.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
                    v.setSelected(true);
                    bindSku(splashInfo.primarySku);
                } else {
                    v.animate().scaleX(1).scaleY(1).setDuration(300).start();
                    v.setSelected(false);
                }
            });
            sku1.setOnClickListener(View::requestFocus);
            PremiumSplashInfoData.PremiumSplashSku sku = splashInfo.primarySku;
            hot.setVisibility(sku.pHot ? View.VISIBLE : View.GONE);
            // Premium products show the upgrade label and hide the text before the period. "y" and
            // "m" pick annual or monthly; any other period leaves its space blank with INVISIBLE.
            if (PremiumManager.isPremiumProduct(sku.pSkuId)) {
                period.setText(R.string.premium_advanced_pack_upgrade);
                findViewById(R.id.msg_sku_before_period).setVisibility(View.GONE);
            } else if (TextUtils.equals("y", sku.pPeriod)) {
                period.setText(R.string.annual);
                // For the primary SKU, the yearly hint replaces the hot badge text only when a
                // secondary SKU exists; the secondary panel always uses it for yearly periods.
                if (splashInfo.secondarySku != null) {
                    hot.setText(R.string.yearly_paid_every_two_months);
                }
            } else if (TextUtils.equals("m", sku.pPeriod)) {
                period.setText(R.string.monthly);
            } else {
                period.setVisibility(View.INVISIBLE);
            }
            price.setText(buildPriceSpan(sku.pUnitPrice, 28, true));

            // Posted so focus is taken after layout, which selects the primary panel and triggers
            // its bindSku.
            sku1.post(sku1::requestFocus);
        } else {
            sku1.setVisibility(View.GONE);
        }
        View sku2 = root.findViewById(R.id.sku2);
        if (splashInfo.secondarySku != null) {
            TextView hot = findViewById(R.id.msg_sku_hot2);
            TextView period = findViewById(R.id.msg_sku_period2);
            TextView price = findViewById(R.id.msg_sku_price2);
            sku2.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
                    v.setSelected(true);
                    bindSku(splashInfo.secondarySku);
                } else {
                    v.animate().scaleX(1).scaleY(1).setDuration(300).start();
                    v.setSelected(false);
                }
            });
            sku2.setOnClickListener(View::requestFocus);
            PremiumSplashInfoData.PremiumSplashSku sku = splashInfo.secondarySku;
            hot.setVisibility(sku.pHot ? View.VISIBLE : View.GONE);
            if (PremiumManager.isPremiumProduct(sku.pSkuId)) {
                period.setText(R.string.premium_advanced_pack_upgrade);
                findViewById(R.id.msg_sku_before_period2).setVisibility(View.GONE);
            } else if (TextUtils.equals("y", sku.pPeriod)) {
                period.setText(R.string.annual);
                hot.setText(R.string.yearly_paid_every_two_months);
            } else if (TextUtils.equals("m", sku.pPeriod)) {
                period.setText(R.string.monthly);
            } else {
                period.setVisibility(View.INVISIBLE);
            }
            price.setText(buildPriceSpan(sku.pUnitPrice, 28, true));
        } else {
            sku2.setVisibility(View.GONE);
        }
    }

    /**
     * Loads banners, wraps the per-banner adapter in an InfinitePagerAdapter, and narrows the
     * pager to the screen width minus 38dp on each side, with a 12dp page margin and two offscreen
     * pages kept.
     */
    private void setupBanners() {
        banners = PremiumManager.getBanners();
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(new BannerPagerAdapter());
        viewPager = findViewById(R.id.view_pager_banner);
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int pagerWidth = screenWidth - ScreenUtils.dpToPx(38) * 2;
        ((RelativeLayout.LayoutParams)viewPager.getLayoutParams()).width = pagerWidth;
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(ScreenUtils.dpToPx(12));
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.setAdapter(adapter);
        // Pauses auto-scroll while a finger is down and restarts it 2 s after release or cancel;
        // returning false leaves swipe handling to the pager.
        viewPager.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handler.removeCallbacks(autoScrollTask);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.postDelayed(autoScrollTask, 2000);
                    break;
            }
            return false;
        });

        CircleIndicatorView indicatorView = findViewById(R.id.view_pager_indicator);
        int indicatorMargin[] = new int[1];
        // Indicator and masker both sit at 0.563 of the pager width plus 17dp; for example, a
        // 1000px pager at density 2 gives 563 + 34 = 597px.
        indicatorMargin[0] = (int) (pagerWidth * 0.563F) +
                ScreenUtils.dpToPx(15) +
                ScreenUtils.dpToPx(2);
        ((RelativeLayout.LayoutParams)indicatorView.getLayoutParams()).topMargin = indicatorMargin[0];
        indicatorView.bindViewPager(viewPager, adapter.getRealCount());

        View masker = findViewById(R.id.viewpager_masker);
        // The masker consumes every touch, so views beneath it never receive them.
        masker.setOnTouchListener((v, event) -> true);
        ((RelativeLayout.LayoutParams)masker.getLayoutParams()).topMargin = indicatorMargin[0];

        // Attached last, so every scroll the pager starts through startScroll, including
        // autoScrollTask's page changes, takes the fixed time.
        FixedDurationScroller scroller = new FixedDurationScroller(this);
        scroller.attachToPager(viewPager);
    }

    /**
     * Logs a psmk event with the action, the label as category, and page_type p2 when SKU panels
     * are shown or p1 otherwise; JSON errors are only printed.
     */
    private void trackEvent(String action, String label) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", action);
            params.put("category", label);
            params.put("page_type", hasSkuPanels ? "p2" : "p1");
            StatisticsManager.getInstance().logRawEvent("psmk", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * PremiumManager callback; a true value closes the screen.
     */
    @Override
    public void onBusyChanged(boolean premium) {
        if (premium) {
            finish();
        }
    }

    /**
     * Purchase results and the finish callback are handed to ThemeUiHelper together with this
     * activity.
     */
    @Override
    public void onStatusChanged(boolean purchased, boolean userCanceled) {
        ThemeUiHelper.onPremiumStateChanged(this, purchased, userCanceled);
    }

    @Override
    public void onFinish() {
        ThemeUiHelper.onFinish(this);
    }

    /**
     * The back event is logged after the superclass has handled back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        trackEvent("click", "vbk");
    }

    /**
     * The close button logs vhb and finishes; the premium button only asks PremiumManager to show
     * its logged-in toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                trackEvent("click", "vhb");
                finish();
                break;
            case R.id.premium_btn:
                PremiumManager.getInstance().showLoggedInToast(PremiumSplashActivity.this);
                break;
        }
    }

    /**
     * Moves the banner one page forward and reschedules itself every 3 s until it is removed in
     * onPause, onDestroy or on a touch down.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            viewPager.scrollToNext();
            handler.postDelayed(this, 3000);
        }
    };

    /**
     * Show counters and the last show time are recorded only after the info is valid; the
     * active-show counter is used when the is_active_cms extra is true. The listener registered
     * here is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadInfoFromIntent()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_premium_splash);
        init();
        if (getIntent().getBooleanExtra("is_active_cms", false)) {
            PremiumSplashPrefs.incrementActiveShowCount();
        } else {
            PremiumSplashPrefs.incrementShowCount();
        }
        PremiumSplashPrefs.recordLastShowTime();
        PremiumManager.getInstance().addListener(this);
        // Posted so the shimmer starts after the view is laid out.
        shimmerView.post(() -> shimmerView.start());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PremiumManager.getInstance().removeListener(this);
        // onCreate 提前 finish 时视图尚未初始化
        if (shimmerView != null) {
            shimmerView.stop();
        }
        // Clears the auto-scroll task and any other pending callback so nothing runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-scroll starts 2 s after each resume; onPause removes the task so one chain runs at
        // a time.
        handler.postDelayed(autoScrollTask, 2000);
    }

    /**
     * Created on the thread that constructs the activity, so posted tasks run on the main thread.
     */
    private Handler handler = new Handler();
    private TraceRoute traceRoute;

    /**
     * Supplies one inflated page per banner; the page view itself serves as the key object, which
     * matches isViewFromObject's identity check.
     */
    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                container.removeView(((View) object));
            }
        }

        /**
         * Inflates the page without attaching it, fills it from banners.get(position), then adds
         * it to the container itself before returning it.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView = LayoutInflater.from(PremiumSplashActivity.this)
                    .inflate(R.layout.item_premium_splash_banner_item, container, false);
            TextView positionText = itemView.findViewById(R.id.banner_position_txt);
            TextView titleText = itemView.findViewById(R.id.banner_title_txt);
            TextView subtitleText = itemView.findViewById(R.id.banner_subtitle_txt);
            ImageView premiumIcon = itemView.findViewById(R.id.banner_icon);

            PremiumBannerView.BannerItem banner = banners.get(position);
            positionText.setText(banner.titleRes);
            premiumIcon.setImageResource(banner.iconRes);

            String text = getResources().getString(banner.titleRes);
            CharSequence titleStr;
            // For banners with an icon, the title gets three trailing spaces and the image span
            // covers the last one; for example, "Remove ads" becomes 13 characters with the icon
            // at 12..13.
            if (banner.hasIcon) {
                SpannableString spannableString = new SpannableString(text + "   ");
                BaselineImageSpan is = new BaselineImageSpan(PremiumSplashActivity.this, R.drawable.premium_new_small_icon);
                spannableString.setSpan(is, spannableString.length() - 1,
                        spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr = spannableString;
            } else {
                titleStr = text;
            }
            titleText.setText(titleStr);

            // Small screens drop the subtitle entirely with GONE.
            if (ScreenUtils.isSmallScreen()) {
                subtitleText.setVisibility(View.GONE);
            } else {
                subtitleText.setText(banner.subtitleRes);
            }

            // With SKU panels shown, page titles use an 18dp top margin.
            if (hasSkuPanels) {
                ((ConstraintLayout.LayoutParams)titleText.getLayoutParams()).topMargin =
                        ScreenUtils.dpToPx(18);
            }

            container.addView(itemView);
            return itemView;
        }
    }
}
