/*
 * Runs an OAuth sign-in for the cloud storage type named in the "nettype" extra inside a WebView,
 * then turns the authorization result from the redirect into a saved network path. onCreate sets
 * up the WebView and, on a background thread, asks ConfigUtil for the authorization URL, which
 * comes back to messageHandler as MSG_LOAD_URL. OAuthWebViewClient checks every page start for
 * that type's callback URL, pulls the code out with getQueryParam and posts MSG_AUTH_CODE. That
 * branch exchanges the code on another thread through handleAuthCode and reports back with
 * MSG_EXCHANGE_RESULT. A null code, an auth failure and the exchange result end the activity; the
 * load, show and resize messages return early. The static instance is set at the end of onCreate
 * and cleared in onDestroy, and onUrlFinished and resizeWebView reach the page-showing step
 * through it.
 */
package com.pelvorix.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.WebUtils;
import com.pelvorix.android.util.PathUtils2;

import app.core.CloudAccountChecker;
import app.core.ConfigUtil;

import java.util.Properties;

public class CreateOAuthNetDisk extends ESActivity {
    /**
     * The "what" codes that messageHandler dispatches on; each branch there handles exactly one of
     * them.
     */
    public static int MSG_AUTH_CODE = 1;
    public static int MSG_LOAD_URL = 2;
    public static int MSG_SHOW_WEBVIEW = 3;
    public static int MSG_AUTH_FAILED = 4;
    public static int MSG_EXCHANGE_RESULT = 5;
    public static int MSG_RESIZE = 7;
    /**
     * Non-null only from the end of onCreate until onDestroy; while it is null, onUrlFinished and
     * resizeWebView skip showing the page.
     */
    private static CreateOAuthNetDisk instance;
    private String netType = null;
    private boolean editServer = false;
    private String originalPath = null;
    private WebView webView = null;
    private OAuthWebViewClient webViewClient = new OAuthWebViewClient();
    private OAuthChromeClient chromeClient = new OAuthChromeClient();
    private View progressContainer = null;
    private ProgressBar progressBar = null;
    /**
     * The last loaded authorization URL with its scheme removed; onReceivedError compares failing
     * URLs against it to tell whether the sign-in page itself failed.
     */
    private String currentHost = null;
    /**
     * True only for "pcs" or "gdrive" in TV mode; in that mode onUrlFinished defers showing the
     * page through pendingFinish until resizeWebView has sized it.
     */
    boolean wideViewport = false;
    /**
     * Set by onUrlFinished in place of showing the page, and consumed and cleared by the next
     * resizeWebView call.
     */
    boolean pendingFinish = false;
    /**
     * From the "rest_upload" extra; when true, a successful non-"pcs" exchange hands the new path
     * back to the caller as an RESULT_OK intent.
     */
    boolean restUpload = false;
    @SuppressLint({"HandlerLeak"})
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // A non-null code is exchanged on a new thread, and the boolean comes back as
            // MSG_EXCHANGE_RESULT, so the activity stays open until then. A null code (no
            // authorization URL, or a load error on the sign-in page) shows an error toast, logs
            // "fail" and falls through to finish().
            if (message.what == CreateOAuthNetDisk.MSG_AUTH_CODE) {
                if (message.obj != null) {
                    final String authCode = (String) message.obj;
                    new Thread() {
                        @Override
                        public void run() {
                            boolean handleAuthCode = CreateOAuthNetDisk.this.handleAuthCode(authCode);
                            Message obtainMessage = CreateOAuthNetDisk.this.messageHandler.obtainMessage(CreateOAuthNetDisk.MSG_EXCHANGE_RESULT);
                            obtainMessage.obj = Boolean.valueOf(handleAuthCode);
                            CreateOAuthNetDisk.this.messageHandler.sendMessage(obtainMessage);
                        }
                    }.start();
                    return;
                }
                ToastUtils.showMessage(CreateOAuthNetDisk.this, CreateOAuthNetDisk.this.getText(2131821569), Toast.LENGTH_LONG);
                EventTracker.logEventValue(CreateOAuthNetDisk.this.netType, "fail");
            } else if (message.what == CreateOAuthNetDisk.MSG_LOAD_URL) {
                CreateOAuthNetDisk.this.webView.loadUrl((String) message.obj);
                String host = (String) message.obj;
                int indexOf = host.indexOf("://");
                if (indexOf > 0) {
                    host = host.substring(indexOf + 3);
                }
                CreateOAuthNetDisk.this.currentHost = host;
                return;
            } else if (message.what == CreateOAuthNetDisk.MSG_RESIZE) {
                // A content height of 0 means the page has not been laid out, so the check is
                // retried every 300 ms until it is, or until the activity is finishing or
                // destroyed.
                if (CreateOAuthNetDisk.this.webView.getContentHeight() > 0) {
                    ViewGroup.LayoutParams layoutParams = CreateOAuthNetDisk.this.webView.getLayoutParams();
                    // WRAP_CONTENT releases the fixed height set in onPageStarted.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    CreateOAuthNetDisk.this.webView.setLayoutParams(layoutParams);
                    // In wide viewport mode the height is capped at 4/5 of the display, for
                    // example 864 px on a 1080 px screen; resizeWebView also shows the page here
                    // if onUrlFinished set pendingFinish.
                    if (CreateOAuthNetDisk.this.wideViewport) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        CreateOAuthNetDisk.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        CreateOAuthNetDisk.this.resizeWebView(false, (displayMetrics.heightPixels * 4) / 5);
                    }
                } else if (!CreateOAuthNetDisk.this.isFinishing() && !CreateOAuthNetDisk.this.isDestroyed()) {
                    // content not laid out yet, try again shortly
                    CreateOAuthNetDisk.this.messageHandler.sendMessageDelayed(CreateOAuthNetDisk.this.messageHandler.obtainMessage(CreateOAuthNetDisk.MSG_RESIZE), 300L);
                }
                return;
            } else if (message.what == CreateOAuthNetDisk.MSG_SHOW_WEBVIEW) {
                // Swaps the progress views for the page; onPageStarted makes the progress views
                // visible again on the next navigation.
                CreateOAuthNetDisk.this.progressBar.setVisibility(View.GONE);
                CreateOAuthNetDisk.this.progressContainer.setVisibility(View.GONE);
                CreateOAuthNetDisk.this.webView.setVisibility(View.VISIBLE);
                CreateOAuthNetDisk.this.webView.requestFocus(View.FOCUS_DOWN);
                return;
            } else if (message.what == CreateOAuthNetDisk.MSG_AUTH_FAILED) {
                // Sent when the callback URL matched but carried no code.
                ToastUtils.showMessageRes(CreateOAuthNetDisk.this, 2131822403, Toast.LENGTH_LONG);
                EventTracker.logEventValue(CreateOAuthNetDisk.this.netType, "fail");
            } else if (message.what == CreateOAuthNetDisk.MSG_EXCHANGE_RESULT) {
                // A false result gives the error toast and "fail"; a true one logs a legacy event
                // for "gdrive" or "dropbox" only, and "suc" for every type.
                if (!((Boolean) message.obj).booleanValue()) {
                    ToastUtils.showMessageRes(CreateOAuthNetDisk.this, 2131822403, Toast.LENGTH_LONG);
                    EventTracker.logEventValue(CreateOAuthNetDisk.this.netType, "fail");
                } else {
                    StatisticsManager statisticsManager = StatisticsManager.getInstance();
                    if (!CreateOAuthNetDisk.this.netType.equals("box") && !CreateOAuthNetDisk.this.netType.equals("onedrive")) {
                        if (CreateOAuthNetDisk.this.netType.equals("gdrive")) {
                            if (statisticsManager != null) {
                                statisticsManager.logLegacyEvent("Gdrive_Create");
                            }
                        } else if (CreateOAuthNetDisk.this.netType.equals("dropbox")) {
                            if (statisticsManager != null) {
                                statisticsManager.logLegacyEvent("Dropbox_Create");
                            }
                        } else {
                            CreateOAuthNetDisk.this.netType.equals("megacloud");
                        }
                    }
                    EventTracker.logEventValue(CreateOAuthNetDisk.this.netType, "suc");
                }
            }
            // Reached by a null code, MSG_AUTH_FAILED and MSG_EXCHANGE_RESULT; every other branch
            // returns before this line.
            CreateOAuthNetDisk.this.finish();
        }
    };

    public static CreateOAuthNetDisk getInstance() {
        return instance;
    }

    /**
     * Watches navigation for the per-type callback URL and decides when the loaded page may be
     * shown.
     */
    private class OAuthWebViewClient extends WebViewClient {
        private OAuthWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets the WebView follow every redirect itself, so the callback URL
            // still passes through onPageStarted, where it is caught.
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // Pins the view at its current height, or 300 px if it has not been laid out yet,
            // while the new page loads; MSG_RESIZE later switches it back to WRAP_CONTENT.
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            int height = webView.getHeight();
            if (height == 0) {
                layoutParams.height = 300;
            } else {
                layoutParams.height = height;
            }
            webView.setLayoutParams(layoutParams);
            // The progress views stay visible until a later MSG_SHOW_WEBVIEW hides them.
            CreateOAuthNetDisk.this.messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    CreateOAuthNetDisk.this.progressBar.setVisibility(View.VISIBLE);
                    CreateOAuthNetDisk.this.progressContainer.setVisibility(View.VISIBLE);
                }
            });
            boolean callbackMatched = false;
            String authCode = null;
            // detect the redirect of each service and pull the authorization result out of it
            if (CreateOAuthNetDisk.this.netType.equals("box")) {
                // Each type has its own callback prefix, and only a URL with that prefix sets
                // callbackMatched; for an unknown type nothing ever matches.
                if (url.startsWith("https://localhost")) {
                    authCode = CreateOAuthNetDisk.this.getQueryParam(url, "code");
                    callbackMatched = true;
                }
            } else if (CreateOAuthNetDisk.this.netType.equals("vdisk")) {
                if (url.startsWith("http://www.appvendor.example")) {
                    authCode = CreateOAuthNetDisk.this.getQueryParam(url, "code");
                    callbackMatched = true;
                }
            } else if (CreateOAuthNetDisk.this.netType.equals("gdrive")) {
                if (url.startsWith("http://localhost")) {
                    authCode = CreateOAuthNetDisk.this.getQueryParam(url, "code");
                    callbackMatched = true;
                }
            } else if (CreateOAuthNetDisk.this.netType.equals("dropbox")) {
                if (url.startsWith("http://localhost")) {
                    authCode = CreateOAuthNetDisk.this.getQueryParam(url, "code");
                    callbackMatched = true;
                }
            } else if (CreateOAuthNetDisk.this.netType.equals("megacloud")) {
                if (url.startsWith("http://localhost")) {
                    // The token and verifier are joined as "token&verifier". A missing part
                    // becomes the text "null", so authCode is never null on this branch.
                    authCode = CreateOAuthNetDisk.this.getQueryParam(url, "oauth_token") + "&" + CreateOAuthNetDisk.this.getQueryParam(url, "oauth_verifier");
                    callbackMatched = true;
                }
            } else if (CreateOAuthNetDisk.this.netType.equals("onedrive")) {
                if (url.startsWith("https://login.microsoftonline.com/common/oauth2/nativeclient")) {
                    authCode = CreateOAuthNetDisk.this.getQueryParam(url, "code");
                    callbackMatched = true;
                }
            } else if (CreateOAuthNetDisk.this.netType.equals("pcs")) {
                if (url.startsWith("http://www.publisher.example")) {
                    // The "pcs" code is URL-decoded and sent as "auth_code:" followed by the
                    // decoded value.
                    authCode = "auth_code:" + Uri.decode(CreateOAuthNetDisk.this.getQueryParam(url, "code"));
                    callbackMatched = true;
                } else if (url.startsWith("https://openapi.baidu.com/oauth/2.0") && (url.contains("display=tv"))) {
                    CreateOAuthNetDisk.this.showWebView();
                    CreateOAuthNetDisk.this.resizeWebView(true, (ScreenUtils.getScreenHeight(CreateOAuthNetDisk.this) * 3) / 4);
                }
            }
            if (callbackMatched) {
                // Stops the WebView from loading the callback target. A match without a code is
                // reported as MSG_AUTH_FAILED, not as a null MSG_AUTH_CODE.
                webView.stopLoading();
                if (authCode != null) {
                    Message obtainMessage = CreateOAuthNetDisk.this.messageHandler.obtainMessage(CreateOAuthNetDisk.MSG_AUTH_CODE);
                    obtainMessage.obj = authCode;
                    CreateOAuthNetDisk.this.messageHandler.sendMessage(obtainMessage);
                } else {
                    CreateOAuthNetDisk.this.messageHandler.sendMessage(CreateOAuthNetDisk.this.messageHandler.obtainMessage(CreateOAuthNetDisk.MSG_AUTH_FAILED));
                }
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // For URLs that isDropboxUrl matches, the page is treated as finished only after an
            // icon has arrived; if the icon comes later, onReceivedIcon makes the call instead.
            if (CreateOAuthNetDisk.this.isDropboxUrl(url) && !CreateOAuthNetDisk.this.chromeClient.iconReceived) {
                return;
            }
            CreateOAuthNetDisk.this.onUrlFinished(url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // The failing URL is stripped of its scheme the same way as currentHost. Only an error
            // on the authorization URL itself posts a MSG_AUTH_CODE with no code, which ends the
            // activity; errors on other pages are ignored.
            int indexOf = failingUrl.indexOf("://");
            if (indexOf > 0) {
                failingUrl = failingUrl.substring(indexOf + 3);
            }
            if (failingUrl.equalsIgnoreCase(CreateOAuthNetDisk.this.currentHost)) {
                CreateOAuthNetDisk.this.messageHandler.sendMessage(CreateOAuthNetDisk.this.messageHandler.obtainMessage(CreateOAuthNetDisk.MSG_AUTH_CODE));
            }
        }

        @SuppressLint({"NewApi"})
        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
            // The user's answer in the WebUtils dialog decides whether the handler proceeds or
            // cancels the load.
            WebUtils.showSslErrorDialog(CreateOAuthNetDisk.this, webView, sslErrorHandler, sslError);
        }
    }

    private class OAuthChromeClient extends WebChromeClient {
        /**
         * Set by the first icon and never reset, so it stays true for every later page.
         */
        public boolean iconReceived;

        private OAuthChromeClient() {
            this.iconReceived = false;
        }

        @Override
        public void onReceivedIcon(WebView webView, Bitmap bitmap) {
            this.iconReceived = true;
            String url = webView.getUrl();
            // This acts only while the progress bar is visible, that is, before the
            // page has been shown.
            if (CreateOAuthNetDisk.this.isDropboxUrl(url) && CreateOAuthNetDisk.this.progressBar.getVisibility() == View.VISIBLE) {
                CreateOAuthNetDisk.this.onUrlFinished(url);
            }
        }
    }

    /**
     * Runs on a worker thread and returns true when an account or user name was obtained. With a
     * null code, or when the lookup returns nothing, it returns false and the handler shows the
     * failure.
     */
    private boolean handleAuthCode(String code) {
        if (code != null) {
            if ("pcs".equals(this.netType)) {
                String account = CloudAccountChecker.getAccountByAuthCode(this, code, true);
                if (!TextUtils.isEmpty(account)) {
                    // For "pcs" the path is built from the account and saved, then it is returned
                    // as the result; unlike the other types, this happens whether or not
                    // restUpload is set.
                    String path = PathUtils2.buildNetPath("pcs", account, "fake", "/");
                    AppSettings.getInstance().addNetPath(path, account);
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                    return true;
                }
            } else {
                String user = ConfigUtil.exchangeAuthCode(this.netType, code);
                if (user != null) {
                    String path = PathUtils2.buildNetPath(this.netType, user, "fake", "/");
                    if (this.editServer) {
                        String originalPath = this.originalPath;
                        if (originalPath != null) {
                            String originalUser = PathUtils2.getNetUserName(originalPath);
                            // The flag is true when the new user differs from the user in the
                            // original path, ignoring case; for example "Ann" and "ann" give
                            // false.
                            AppSettings.getInstance().updateNetServer(this.originalPath, !user.equalsIgnoreCase(originalUser));
                        }
                    }
                    // The new path is added on every successful exchange, edit or not; only
                    // restUpload decides whether it is also returned to the caller.
                    AppSettings.getInstance().addNetPath(path, user);
                    if (this.restUpload) {
                        Intent intent = new Intent();
                        intent.putExtra("path", path);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A plain substring test; a null URL counts as no match.
     */
    private boolean isDropboxUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.contains("www.dropbox.com");
    }

    private void onUrlFinished(String url) {
        if (url != null) {
            int indexOf = url.indexOf("://");
            if (indexOf > 0) {
                url = url.substring(indexOf + 3);
            }
            if (!url.startsWith("www.appvendor.example") && !url.startsWith("localhost")) {
                CreateOAuthNetDisk createOAuthNetDisk = instance;
                if (createOAuthNetDisk != null) {
                    if (this.wideViewport) {
                        this.pendingFinish = true;
                    } else {
                        createOAuthNetDisk.showWebView();
                    }
                }
            }
            this.messageHandler.sendMessageDelayed(this.messageHandler.obtainMessage(MSG_RESIZE), 200);
        }
    }

    /**
     * With fixedSize set, the WebView gets a fixed 3/4 of the screen in both directions. Otherwise
     * it changes only when the content is taller than maxHeight: the height becomes maxHeight and
     * the width becomes maxHeight times width/contentHeight, but never less than 0.66. For example,
     * maxHeight = 864 with width 1920 and content 2000 gives 829. With width 1000 the ratio 0.5 is
     * raised to 0.66, giving 570.
     */
    private void resizeWebView(boolean fixedSize, int maxHeight) {
        if (this.pendingFinish) {
            CreateOAuthNetDisk createOAuthNetDisk = instance;
            if (createOAuthNetDisk != null) {
                createOAuthNetDisk.showWebView();
            }
            this.pendingFinish = false;
        }
        int width = this.webView.getWidth();
        // The content height is multiplied by the current scale to give on-screen pixels, which
        // are then compared with maxHeight.
        int contentHeight = (int) (((float) this.webView.getContentHeight()) * this.webView.getScale());
        ViewGroup.LayoutParams layoutParams = this.webView.getLayoutParams();
        if (fixedSize) {
            layoutParams.height = (ScreenUtils.getScreenHeight(this) * 3) / 4;
            layoutParams.width = (ScreenUtils.getScreenWidth(this) * 3) / 4;
        } else if (contentHeight > maxHeight) {
            layoutParams.height = maxHeight;
            float viewWidth = (float) width;
            float pageHeight = (float) contentHeight;
            layoutParams.width = (int) (((float) maxHeight) * ((viewWidth / pageHeight) < 0.66f ? 0.66f : viewWidth / pageHeight));
        }
        this.webView.setLayoutParams(layoutParams);
    }

    private String getQueryParam(String url, String name) {
        String[] split = url.split("\\?");
        if (split.length != 2) {
            split = url.split("#");
        }
        if (split.length == 2) {
            for (String pair : split[1].split("&")) {
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2 && keyValue[0].equals(name)) {
                    return keyValue[1];
                }
            }
        }
        return null;
    }

    /**
     * Acts only for "box": the "auth_token" property goes down the same MSG_AUTH_CODE path as a
     * code from a redirect, and a missing property leads to the null-code failure.
     */
    public void onAuthProperties(Properties properties) {
        if (this.netType.equalsIgnoreCase("box")) {
            String property = properties.getProperty("auth_token");
            Message obtainMessage = this.messageHandler.obtainMessage(MSG_AUTH_CODE);
            obtainMessage.obj = property;
            this.messageHandler.sendMessage(obtainMessage);
        }
    }

    /**
     * Goes through the handler, so it can be called from any thread and the views change on the
     * handler's thread.
     */
    public void showWebView() {
        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(MSG_SHOW_WEBVIEW));
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both arguments closes the activity with no transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void beforeSetContentView() {
        // A window feature has to be requested before any content is set, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            super.setContentView(2131493553);
        } catch (Exception e) {
            // If the layout cannot be set, the activity ends with RESULT_CANCELED.
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }
        // Without extras there is no "nettype", so the activity is cancelled before the WebView is
        // set up.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }
        this.netType = extras.getString("nettype");
        this.editServer = extras.getBoolean("editServer", false);
        this.originalPath = extras.getString("originalPath");
        this.restUpload = extras.getBoolean("rest_upload");
        boolean isGdrive = "gdrive".equals(this.netType);
        this.webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (isGdrive) {
            settings.setUserAgentString("Mozilla/5.0 Google");
        }
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.chromeClient);
        // Wide viewport with overview mode is used only for "pcs" or "gdrive" on a TV; "gdrive"
        // also starts at a 20 percent scale.
        this.wideViewport = ("pcs".equals(this.netType) || isGdrive) && (CommonUtils.isTvMode() || AppFlags.tvMode);
        if (this.wideViewport) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            if (isGdrive) {
                this.webView.setInitialScale(20);
            }
        }
        // Stops the WebView from storing passwords or form data that are typed on the sign-in
        // page.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        settings.setDefaultTextEncodingName("utf-8");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressContainer = findViewById(R.id.progressContainer);
        // Fetches the authorization URL off the main thread. A null URL is sent as a MSG_AUTH_CODE
        // with no code, which shows the error toast and finishes.
        new Thread() {
            @Override
            public void run() {
                String authUrl = ConfigUtil.getAuthUrl(CreateOAuthNetDisk.this.netType);
                if (authUrl == null) {
                    Message obtainMessage = CreateOAuthNetDisk.this.messageHandler.obtainMessage(CreateOAuthNetDisk.MSG_AUTH_CODE);
                    obtainMessage.obj = null;
                    CreateOAuthNetDisk.this.messageHandler.sendMessage(obtainMessage);
                    return;
                }
                Message obtainMessage2 = CreateOAuthNetDisk.this.messageHandler.obtainMessage(CreateOAuthNetDisk.MSG_LOAD_URL);
                obtainMessage2.obj = authUrl;
                CreateOAuthNetDisk.this.messageHandler.sendMessage(obtainMessage2);
            }
        }.start();
        // Runs before the handler can process MSG_LOAD_URL, because that message waits on this
        // same main thread, so the sign-in page loads without stored cookies.
        cookieManager.removeAllCookie();
        // Set last, so onUrlFinished sees a fully set up activity.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Cleared before the superclass teardown, so later callbacks find no instance and do not
        // try to show the page.
        instance = null;
        super.onDestroy();
    }
}
