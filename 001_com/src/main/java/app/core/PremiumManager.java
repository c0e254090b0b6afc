package app.core;

import android.app.Activity;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.premium.newui.PremiumBannerView.BannerItem;
import com.pelvorix.android.ui.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The premium state that the premium checks ask. Its purchase side is a plain stand-in for the
 * app store's billing, which this build does not have: it answers unpaid, no purchase can be
 * made, and only a test's own call to {@link #setPremium} changes the answer.
 */
public class PremiumManager {

    /** Told the result of a premium request. */
    public interface Callback2 {
    }

    private static final PremiumManager instance = new PremiumManager();

    private final List<ThemeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean premium;
    private volatile List<ProductInfo> products = new ArrayList<>();

    public static PremiumManager getInstance() {
        return instance;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isPremiumUser() {
        return premium;
    }

    /** Whether the premium features are unlocked. */
    public boolean isFeatureEnabled() {
        return premium;
    }

    /** Whether a purchase can be made here: never, as there is no store. */
    public boolean isAvailable() {
        return false;
    }

    /** Product ids of the premium subscriptions and the lifetime purchase start with "premium". */
    public static boolean isPremiumProduct(String sku) {
        return sku != null && sku.startsWith("premium");
    }

    /** The premium features, one banner page each: no ads, every theme, automatic backup. */
    public static List<BannerItem> getBanners() {
        List<BannerItem> banners = new ArrayList<>();
        banners.add(new BannerItem(R.drawable.premium_banner_no_ads, R.string.premium_banner_no_ads,
                R.string.premium_banner_no_ads_tip));
        banners.add(new BannerItem(R.drawable.premium_banner_themes, R.string.premium_banner_themes,
                R.string.premium_banner_themes_tip, true));
        banners.add(new BannerItem(R.drawable.premium_banner_backup, R.string.premium_banner_backup,
                R.string.premium_banner_backup_tip));
        return banners;
    }

    /** The buy button: with no store to pay through, it tells the user so and stays unpaid. */
    public void showLoggedInToast(Activity activity) {
        ToastUtils.show(activity, R.string.premium_purchase_unavailable, Toast.LENGTH_SHORT);
    }

    public void addListener(ThemeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }

    /** The premium products the store offers: none here, as there is no store. */
    public List<ProductInfo> getProducts() {
        return products;
    }

    /** For tests only: sets the products the store would offer. */
    public void setProducts(List<ProductInfo> products) {
        this.products = products;
    }

    /** For tests only: sets the state that billing would report. */
    public void setPremium(boolean paid) {
        premium = paid;
    }
}
