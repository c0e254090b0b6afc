/*
 * Builds the theme-unlock dialog: bindView fills a banner, title and message, wires the close, buy
 * and watch-ad actions from the InfoUnlockDialog, and logs a show event. Binding registers this
 * style as a PremiumManager listener, and onDestroy removes it again. Closing, either through the
 * close button or through onBusyChanged reporting premium, sends an exit SceneEvent to the
 * callback kept from bindView. Show and click statistics share one page name and a source taken
 * from the lock id.
 */
package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ad.cn.AdChannel;
import com.pelvorix.android.pop.app.ad.cn.AdManager;
import com.pelvorix.android.pop.app.ad.cn.AdRequestListener;
import com.pelvorix.android.pop.app.ad.cn.AdType;
import com.pelvorix.android.pop.app.premium.newui.PremiumPage;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.WaitDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.ConnectionUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.pop.view.ViewUtils;

import app.core.PremiumManager;
import app.core.SceneEvent;
import app.core.ThemeListener;
import app.core.ThemeUiHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockThemeDialogStyle extends BaseDialogStyle implements ThemeListener {
    /**
     * Same object as the inherited dialog, cast once so the lock fields can be read; a dialog of
     * another type makes the constructor throw ClassCastException.
     */
    private InfoUnlockDialog unlockDialog;

    /**
     * Kept from bindView so later premium changes can close the dialog; it is null until bindView
     * runs.
     */
    private ActionListener callback;
    /**
     * Copy of the settings' refresh-pending flag, taken at bind time.
     */
    private boolean pendingRefresh;

    public UnlockThemeDialogStyle(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
        this.unlockDialog = (InfoUnlockDialog) dialog;
    }

    @Override
    public void bindView(View contentView, final ActionListener callback) {
        PremiumManager.getInstance().addListener(this);
        this.callback = callback;
        // 关闭按钮
        contentView.findViewById(R.id.img_close).setOnClickListener(v -> notifyResult(this.callback));

        ImageView imgBanner = contentView.findViewById(R.id.img_banner);
        // Deferred with post because the measured width is zero until layout; e.g. a 1000 px wide
        // banner gets height (int)419.35 = 419 px.
        imgBanner.post(() -> {
            ViewGroup.LayoutParams params = imgBanner.getLayoutParams();
            int height=(int)(imgBanner.getMeasuredWidth() * 0.41935483f);
            params.height = height;
            imgBanner.setLayoutParams(params);
        });
        if (TextUtils.isEmpty(unlockDialog.icon)) {
            imgBanner.setImageResource(unlockDialog.iconId);
        } else {
            Glide.with(imgBanner).load(unlockDialog.icon)
                    .placeholder(R.drawable.unlock_category_default_icon)
                    .into(imgBanner);

        }

        ((TextView) contentView.findViewById(R.id.txt_title)).setText(unlockDialog.title);
        ((TextView) contentView.findViewById(R.id.txt_content)).setText("lock_SMB2".equals(unlockDialog.lock_Id)?unlockDialog.msg:contentView.getContext().getString(R.string.unlock_all_theme_msg));

        // Needs Wi-Fi or mobile data; with neither, a toast is shown and no ad is requested.
        View.OnClickListener actionListener = v -> {
            if(!ConnectionUtils.isWifiConnected() && !ConnectionUtils.isMobileConnected()){
                ToastUtils.show(R.string.no_network_connection);
                return;
            }
            watchAd();
        };
        TextView btnBuy = contentView.findViewById(R.id.btn_buy);
        View viewWatchAd = contentView.findViewById(R.id.view_watch_ad);
        // When purchase is disabled or on an emulator, the buy button is hidden, its label is
        // moved to the unlimited button, and neither click handler is attached.
        if (ViewUtils.purchaseDisabled || CommonUtils.isEmulator()) {
            btnBuy.setVisibility(View.GONE);
            ((TextView) contentView.findViewById(R.id.btn_purchase_unlimited)).setText(btnBuy.getText());
        } else {
            btnBuy.setOnClickListener(v -> {
                logClick("buyvip");
                PremiumPage.start(context, "unlock_theme");
            });
            viewWatchAd.setOnClickListener(actionListener);
        }

        // The flag is copied and then cleared in settings, so a later bind sees it set only if
        // something sets it again.
        pendingRefresh = FeatureSettings.getInstance().isRefreshPending();
        if (pendingRefresh) {
            FeatureSettings.getInstance().clearRefreshPending();
        }

        logShow();
    }

    /**
     * Needs a dialog plus non-empty title and msg, although bindView shows msg only for lock_SMB2
     * and a shared unlock-all string for every other lock.
     */
    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }
        return !(TextUtils.isEmpty(unlockDialog.title) || TextUtils.isEmpty(unlockDialog.msg));
    }

    @Override
    public void onBusyChanged(boolean premium) {
        // Once the user is premium the dialog closes.
        if (premium) {
            notifyResult(callback);
        }
    }

    /**
     * Callers pass the field, so bindView must have stored it first.
     */
    private void notifyResult(ActionListener callback) {
        SceneEvent sceneEvent = new SceneEvent();
        // 退出
        sceneEvent.action = 2;
        callback.onAction(sceneEvent);
    }

    @Override
    public void onDestroy() {
        PremiumManager.getInstance().removeListener(this);
    }

    /**
     * Returns null with no context or a finishing activity; a context that is not an Activity
     * throws ClassCastException.
     */
    private Activity getActivity() {
        if (context == null) {
            return null;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    /**
     * Logs the click, shows a wait dialog and requests a reward video; the wait dialog is
     * dismissed in onFailed.
     */
    private void watchAd() {
        logClick("watchad");
        WaitDialog waitDialog= WaitDialog.create(getActivity());
        waitDialog.show();
        AdManager.requestKsRewardVideo(getActivity(), AdType.REWARD_VIDEO, new AdRequestListener() {

            @Override
            public void onFailed(AdChannel channel, int code, String msg) {
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Maps lock_Id to a statistics source, e.g. lock_summer_theme gives summer, and unknown ids
     * give an empty string. lock_Id must be non-null, because a string switch dereferences it.
     */
    private String getSourceName() {
        String source = "";
        switch (unlockDialog.lock_Id) {
            case "lock_dawn_theme":
                // Dawn黎明
                source = "dawn";
                break;
            case "lock_theme":
                // Black暗黑
                source = "black";
                break;
            case "lock_summer_theme":
                // Summer盛夏
                source = "summer";
                break;
            default:
                break;
        }
        return source;
    }

    /**
     * JSON errors are printed and the event is dropped.
     */
    private void logShow() {
        try {
            JSONObject extra = new JSONObject();
            extra.put("page", "theme_unlock_dialog");
            extra.put("source", getSourceName());
            StatisticsManager.getInstance().logEventSafe("show", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logClick(String btnName) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("page", "theme_unlock_dialog");
            extra.put("btn", btnName);
            extra.put("source", getSourceName());
            StatisticsManager.getInstance().logEventSafe("click", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_scene_unlock_theme;
    }

    /**
     * Both ThemeListener callbacks are handed to ThemeUiHelper with this style as the subject.
     */
    @Override
    public void onStatusChanged(boolean premium, boolean changed) {
        ThemeUiHelper.notifyStatusChanged(this, premium, changed);
    }

    @Override
    public void onFinish() {
        ThemeUiHelper.onFinish(this);
    }

}
