/*
 * Runs the app's launch screen: the inherited storage-permission flow, then privacy consent, then
 * an optional splash ad under a countdown before opening FileExplorerActivity. Permission
 * callbacks and onResume all converge on handleNextStep. That method either returns RESULT_OK at
 * once (when key_from is key_permission) or passes through the consent screen to
 * initAfterPermission, which finds views and asks SplashAdController whether to show an ad.
 * countdownHandler, countdownSeconds and skipRequested together decide when navigateToMain runs;
 * lifecycle methods pause, restart and clear that handler. runSafely defers any action until the
 * privacy dialog is accepted.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ad.cn.AdChannel;
import com.pelvorix.android.pop.app.ad.cn.AdManager;
import com.pelvorix.android.pop.app.ad.cn.AdType;
import com.pelvorix.android.pop.app.ad.cn.EmptyAdFailureCallback;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.utils.StatusBarUtils;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.AppNullUtils;
import com.pelvorix.android.util.ESPermissionHelper;
import com.pelvorix.android.util.Logger;
import com.zenberix.runtime.ESPermissionActivity;
import com.zenberix.runtime.PermissionUtils;
import com.valvatec.checker.ui.ConsentBuilder;

import app.core.PrivacyCheckers;
import app.core.PremiumManager;
import app.core.StartupHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSplashActivity extends ESPermissionActivity {
    /**
     * This is the only message id handled by countdownHandler; each delivery either ticks one
     * second or, at zero, leaves for the main screen.
     */
    private static final int MSG_REFRESH_COUNTDOWN = 1;
    private SplashAdController adHelper;

    private TextView skipView;
    private TextView countdownView;
    private TextView adLabel;
    private ImageView adImage;
    private FrameLayout adContainer;
    /**
     * Seconds left in the countdown. It drops by one per tick, and skipCountdown forces it to 0 so
     * the next tick navigates.
     */
    private int countdownSeconds = 5;

    /**
     * Set by skipCountdown; onResume uses it to restart the tick that onPause removed.
     */
    private boolean skipRequested = false;

    /**
     * onResume sets this when it finds storage permission granted, so it calls handleNextStep that
     * way at most once per instance; onPermissionsGranted also sets it.
     */
    private boolean permissionHandled = false;
    /**
     * Storage permission state at creation; a later grant logs reportPermissionStat only when it
     * was missing then.
     */
    private boolean permissionMissing = false;

    /**
     * Cleared on every onPause and set by the first loadNextAd after it.
     */
    private boolean adRequested = false;

    private String fromKey;

    private boolean skipTextVisible = false;

    private PrivacyDialog privacyDialog;
    /**
     * Action handed to runSafely while privacy is unaccepted; it runs once and is cleared when the
     * dialog is accepted.
     */
    private Runnable pendingAction;

    /**
     * Replaces any open dialog, so calling it again (as onConfigurationChanged does) rebuilds it.
     * Accepting runs the deferred action or, if there is none, initAfterPermission; declining
     * finishes.
     */
    private void showPrivacyDialog() {
        if (privacyDialog != null) {
            privacyDialog.dismiss();
        }
        privacyDialog = new PrivacyDialog(this, agree -> {
            if (agree) {
                FexApplication.getInstance().onPrivacyAccepted();
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                } else {
                    initAfterPermission();
                }
            } else {
                finish();
            }
            // Cleared after either choice so onConfigurationChanged stops rebuilding the dialog.
            privacyDialog = null;
        });
        privacyDialog.show();
    }

    /**
     * Runs on every onResume. The first call after a pause only sets adRequested; a repeat call
     * with no pause in between ends the countdown in 50 ms.
     */
    private void loadNextAd() {
        if (adRequested) {
            Logger.log("openAds", "gdtNext");
            skipCountdown(50);
        } else {
            adRequested = true;
        }
    }

    private void initAdViews() {
        // Tapping the countdown drops every pending tick and the 5-second fallback before leaving.
        countdownView.setOnClickListener(v -> {
            if (countdownHandler != null) {
                countdownHandler.removeCallbacksAndMessages(null);
            }
            navigateToMain();
        });

        skipView.setText(getString(R.string.skip));
        // navigateToMain clears pending ticks only when it starts the next screen; otherwise
        // onDestroy does.
        skipView.setOnClickListener(v -> {
            StatisticsManager.getInstance().logCount("noadSkip");
            navigateToMain();
        });

        // The controller's verdict picks the branch: disallowed or premium users wait 400 ms and
        // leave; otherwise the ad is requested.
        adHelper = new SplashAdController() {
            @Override
            public void onAdResult(boolean allow) {
                if (!allow || PremiumManager.getInstance().isPremium()) {
                    finishSplashDelayed();
                } else {
                    loadGdtAd();
                }
            }
        };
        adHelper.showSplashAd();
    }

    private void findViews() {
        adImage = findViewById(R.id.iv_ad);
        skipView = findViewById(R.id.skip_view);
        countdownView = findViewById(R.id.countdown_view);
        adLabel = findViewById(R.id.ad_label);
        adLabel.setVisibility(View.GONE);
        adContainer = findViewById(R.id.splash_container);
    }

    private void finishSplashDelayed() {
        skipCountdown(400);
    }

    /**
     * Zeroes the count so the next tick calls navigateToMain; for example, skipCountdown(200)
     * leaves about 200 ms later. Before findViews has run, skipView is null and only the flags
     * change.
     */
    private void skipCountdown(long delay) {
        skipRequested = true;
        countdownSeconds = 0;
        if (skipView != null) {
            skipView.setVisibility(View.GONE);
            sendCountdownMessage(MSG_REFRESH_COUNTDOWN, delay);
        }
    }

    private void loadGdtAd() {
        Logger.log("openAds", "start loadGdtAd");
        adImage.setVisibility(View.GONE);
        adContainer.setVisibility(View.VISIBLE);
        // On failure, every pending tick, including the 5-second fallback below, is dropped and
        // the countdown ends in 200 ms.
        AdManager.requestAd(this, adContainer,
                new EmptyAdFailureCallback() {
                    @Override
                    public void onFailed(AdChannel provider, int code, String message) {
                        if (countdownHandler != null) {
                            countdownHandler.removeCallbacksAndMessages(null);
                        }
                        skipCountdown(200);
                    }
                }
                , AdType.SPLASH);

        // Posted on the same handler, so clearing its callbacks cancels this fallback too.
        countdownHandler.postDelayed(new Runnable() {//5秒后执行Runnable中的run方法
            @Override
            public void run() {
                NewSplashActivity.this.navigateToMain();
            }
        }, 5000);
    }

    private void handleNextStep() {
        // Permission-only launch: forward the optional next intent, then return RESULT_OK and
        // close without any ad.
        if ("key_permission".equals(fromKey)) {
            if (getIntent().hasExtra("key_next_intent")) {
                ComponentName componentName = getCallingActivity();
                // The next intent starts only when the caller used a for-result start from that
                // package; getCallingActivity is null otherwise.
                if (componentName != null
                        && "com.pelvorix.fenlerex.explorer".equals(componentName.getPackageName())) {
                    Intent nextIntent = getIntent()
                            .getParcelableExtra("key_next_intent");
                    try {
                        startActivity(nextIntent);
                    } catch (ActivityNotFoundException e) {
                        // just ignore this intent.
                    }
                }
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // With consent already recorded, the flow goes straight on. Otherwise the consent
            // screen shows the locale's bundled policy page, and onConsentFinish continues or
            // closes.
            if (PrivacyCheckers.isConsentGiven(this)) {
                initAfterPermission();
            } else {
                String privacyUrl;
                if (DeviceUtils.isChinese()) {
                    privacyUrl = "file:///android_asset/es_privacy_content_zh.html";
                } else {
                    privacyUrl = "file:///android_asset/es_privacy_content_en.html";
                }
                ConsentBuilder builder = PrivacyCheckers.createConsentBuilder(this);
                builder.setCheckFirst(true);
                builder.setPrivacyUrl(privacyUrl);
                builder.setLayoutRes(R.layout.es_custom_consent_default_layout);
                builder.show(this::onConsentFinish);
            }
        }
    }

    /**
     * Tags the grant with whether the full-screen or the system rationale preceded it.
     */
    private void reportPermissionStat() {
        if (fullScreenRationaleShown) {
            // 全屏 rationale
            StatisticsManager.getInstance().logEventValue("pfsrk", "pfsrs");
        } else {
            // 系统 rationale
            StatisticsManager.getInstance().logEventValue("pdrk", "pdnrs");
        }
    }

    private void onConsentFinish(boolean canStart) {
        if (canStart) {
            initAfterPermission();
        } else {
            finish();
        }
    }

    /**
     * Counts down by reposting itself every 1000 ms. Starting from 5, ticks run at 5, 4, 3, 2 and
     * 1, and the sixth message navigates. It is set to null in onDestroy, which is why callers
     * check it.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_REFRESH_COUNTDOWN) {
                if (countdownSeconds > 0) {
                    // When skipTextVisible is false no number is shown; skipView is revealed once
                    // the count reaches 3.
                    if (skipTextVisible) {
                        countdownView.setText(countdownSeconds + " | " + getString(R.string.skip));
                    } else if (countdownSeconds == 3) {
                        skipView.setVisibility(View.VISIBLE);
                    }
                    // Reposted before decrementing, so the queued message sees the decremented
                    // value.
                    sendCountdownMessage(MSG_REFRESH_COUNTDOWN, 1000);
                    countdownSeconds--;
                } else {
                    navigateToMain();
                }
            }
        }
    };

    private void sendCountdownMessage(int what, long delay) {
        if (countdownHandler != null) {
            countdownHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * On Android 9 and later, lets the splash extend into display-cutout areas on the short edges.
     */
    private void setCutoutMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Reached after consent whether permission was granted or denied, so the storage callback
     * fires only if permission is actually held.
     */
    private void initAfterPermission() {
        if (PermissionUtils.hasStoragePermissions(this)) {
            FexApplication.getInstance().onPermissionGranted();
        }

        findViews();
        initAdViews();

        StartupHelper.start();
    }

    private void navigateToMain() {
        // The main screen starts only when this is the task root or no ESActivity is current;
        // otherwise the splash just finishes.
        if (isTaskRoot() || ESActivity.getCurrentActivity() == null) {
            Intent intent;
            Bundle extraBundle = getIntent().getBundleExtra("key_extra_bundle");
            // An extra bundle is forwarded to the explorer with NEW_TASK|CLEAR_TOP; without one,
            // the explorer gets splash=show_app.
            if (extraBundle != null) {
                intent = new Intent(this, FileExplorerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(extraBundle);
            } else {
                intent = new Intent(this, FileExplorerActivity.class);
                intent.putExtra("splash", "show_app");
            }
            if (countdownHandler != null) {
                countdownHandler.removeCallbacksAndMessages(null);
            }
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fromKey = getIntent().getStringExtra("key_from");
        permissionHandled = false;
        setContentView(R.layout.ad_splash_act);
        super.onCreate(savedInstanceState);
        // Captured once here so onPermissionsGranted can tell a fresh grant from permission that
        // already existed.
        permissionMissing = !PermissionUtils.hasStoragePermissions(this);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.splashStatusBar));
        setCutoutMode();
    }

    @Override
    protected void onDestroy() {
        // Nulling the handler turns sendCountdownMessage and the null-checked callers into no-ops
        // after destruction.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
        if (adHelper != null) {
            adHelper.onAdClosed();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the privacy dialog only while one is open, so it picks up the new
        // configuration.
        if (privacyDialog != null) {
            showPrivacyDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing stops the ticks; onResume restarts them only if a skip was requested.
        if (countdownHandler != null) {
            countdownHandler.removeMessages(MSG_REFRESH_COUNTDOWN);
        }

        adRequested = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (skipRequested) {
            // The permission-only flow has no countdown, so nothing restarts here.
            if (!"key_permission".equals(fromKey)) {
                sendCountdownMessage(MSG_REFRESH_COUNTDOWN, 0);
            } else {
                // 权限检查完成原生页面时无倒计时
            }
        }

        // Covers permission that was already granted or was granted outside the request callbacks;
        // without privacy agreement nothing proceeds from here.
        if (!permissionHandled && PermissionUtils.hasStoragePermissions(this)) {
            permissionHandled = true;

            if (AppSettings.getInstance().isPrivacyAgreed()) {
                handleNextStep();
            }
        }

        loadNextAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPermissionsGranted() {
        permissionHandled = true;

        FexApplication.getInstance().onPermissionGranted();

        if (permissionMissing) {
            reportPermissionStat();
        }

        handleNextStep();
    }

    @Override
    protected boolean handleRationaleReject(boolean userReject) {
        // In the permission-only flow, finish if the user rejected or permission is already held;
        // otherwise report the rejection as not handled.
        if ("key_permission".equals(fromKey)) {
            if (userReject || ESPermissionHelper.hasPermission(this)) {
                finish();
                return true;
            }
            return false;
        }

        // In a normal launch, a rejected rationale still continues to consent and the ad.
        handleNextStep();
        return true;
    }

    @Override
    protected void onPermissionsDenied() {
        handleNextStep();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Disables the closing animation; any failure is only printed.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean useFullScreenRationale() {
        // When AppNullUtils reports isAppNull, the full-screen rationale is always used.
        if (AppNullUtils.isAppNull()) {
            return true;
        }
        return FeatureSettings.getInstance().isFullScreenRationaleEnabled();
    }

    @Override
    public void onRationaleShown(boolean fromPermissionMgr) {
        super.onRationaleShown(fromPermissionMgr);
        if (fromPermissionMgr) {
            // Once the permission manager has shown the rationale, the flag is switched off;
            // restoreDialogs turns it back on.
            FeatureSettings.getInstance().setShowPermissionRationale(false);
            StatisticsManager.getInstance().logEventValue("pfsrk", "pssrs");
        } else {
            StatisticsManager.getInstance().logEventValue("pdrk", "pdns");
        }
    }

    @Override
    public void onRequestFinished(boolean allPermissionsGranted, boolean fromAppSettingsPage) {
        super.onRequestFinished(allPermissionsGranted, fromAppSettingsPage);
        JSONObject values = new JSONObject();
        try {
            // Event name and value follow the outcome; for example, a grant from the settings page
            // logs pfsrk with pfsgc and isAppSetting 1.
            values.put("eventValue", allPermissionsGranted ? "pfsgc" : "pdngc");
            values.put("isAppSetting", fromAppSettingsPage ? 1 : 0);
            StatisticsManager.getInstance().logRawEvent(allPermissionsGranted ? "pfsrk" : "pdrk", values);
        } catch (JSONException e) {
            // should never happen
        }
    }

    @Override
    protected void restoreDialogs(boolean hasRationaleOnRequest, boolean fromAppSettingsPage) {
        if (hasRationaleOnRequest) {
            FeatureSettings.getInstance().setShowPermissionRationale(true);
        }
        super.restoreDialogs(hasRationaleOnRequest, fromAppSettingsPage);
    }

    @Override
    protected boolean isPendingRequest() {
        // True only for normal launches that use the system rationale.
        return !"key_permission".equals(fromKey) && !useFullScreenRationale();
    }

    @Override
    protected void runSafely(Runnable action) {
        // Without privacy agreement the action is parked, replacing any earlier parked one, and
        // the dialog is shown; otherwise it runs immediately.
        if (!AppSettings.getInstance().isPrivacyAgreed()) {
            pendingAction = action;
            showPrivacyDialog();
        } else {
            action.run();
        }
    }

}
