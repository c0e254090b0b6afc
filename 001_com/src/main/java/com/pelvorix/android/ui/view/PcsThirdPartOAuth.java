/*
 * Runs a third-party login inside a WebView and returns the signed-in account to the calling
 * activity as its result. onCreate reads the intent extras, fetches the login URL on a worker
 * thread and passes it to messageHandler, which loads it, while AuthPageClient watches each page
 * the WebView opens. A login code comes either from the "code" query value of a redirect to one of
 * two fixed http hosts, or from the body HTML of the afterauth page, which injected JavaScript
 * passes back through MyHandler. Each code is sent to CloudAccountChecker.login on a new thread.
 * Every step reports back to messageHandler, keyed by msg.what, which finishes the activity with
 * "result" true plus user info, or with false.
 */
package com.pelvorix.android.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.preference.R;

import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.ESWebView;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.util.WebUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.fs.impl.pcs.PcsFileSystem;

import app.core.CloudAccountChecker;

public class PcsThirdPartOAuth extends ESActivity {

    /**
     * Extras read in onCreate: osType falls back to "sinaweibo" and selects which third-party
     * login URL is requested, loginType "normal" switches to the plain login URL, and netType is
     * passed only to login result tracking.
     */
    private String netType = null, osType = null, loginType = null;
    /**
     * editServer (default false), originalPath and displayName come from the extras and are passed
     * unchanged to every CloudAccountChecker.login call.
     */
    private boolean editServer = false;
    private String originalPath = null;
    private String displayName = null;
    private ESWebView webView = null;
    private AuthPageClient webViewClient = new AuthPageClient();
    private ProgressBar progressBar = null;

    private String currentHost = null;
    /**
     * Tagged, encrypted login code built on a worker thread just before the login call:
     * "auth_code:" for a redirect code, "thirdpart:" for afterauth HTML.
     */
    private String authParam = null;
    /**
     * Set at the end of onCreate and cleared in onDestroy; AuthPageClient reaches showWebView
     * through it, so pages finishing after destruction reveal nothing.
     */
    private static PcsThirdPartOAuth instance = null;
    /**
     * Result of the last login attempt, written on a worker thread and read by message 6 into the
     * "userinfo" extra; null means the login failed.
     */
    String userInfo = null;
    private ScrollView scrollView;

    /**
     * True only for the "qq" login type when the device language is not Chinese and the country is
     * neither TW nor HK; message 3 then shows showImageButton.
     */
    private boolean showBindButton = false;
    private Button showImageButton;
    private ImageView overlayImage;
    /**
     * Created on the activity's thread, so view changes, setResult and finish run there while
     * logins run on short-lived threads. Codes: 1 redirect code, 2 load URL, 3 reveal WebView, 4
     * failure, 5 afterauth HTML, 6 success, 7 height polling.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                final String code = (String) msg.obj;
                new Thread() {
                    @Override
                    public void run() {

                        // The code is encrypted before being tagged, so the login call receives
                        // "auth_code:" followed by the encrypted form, not the raw code.
                        authParam = "auth_code:" + CommonUtils.encryptWithDefault(code);

                        boolean result;
                        // Blocking call kept off the main thread; its outcome returns as message 4
                        // when null or 6 otherwise, rather than touching views from here.
                        userInfo = CloudAccountChecker.login(PcsThirdPartOAuth.this,
                                authParam, editServer, originalPath, displayName);
                        result = (null != userInfo);

                        Message msg;
                        if (!result) {
                            msg = messageHandler.obtainMessage(4);
                        } else {
                            msg = messageHandler.obtainMessage(6);
                        }
                        messageHandler.sendMessage(msg);
                    }
                }.start();
            } else if (msg.what == 5) { // Retrieve html data from WebViewClient
                // HTML that arrives after the WebView has left the afterauth page is dropped, so
                // it cannot start a login.
                String pageUrl = webView.getUrl();
                if (pageUrl == null || !pageUrl
                        .startsWith("http://passport.baidu.com/phoenix/account/afterauth")) {
                    return;
                }
                final String code = (String) msg.obj;

                new Thread() {
                    @Override
                    public void run() {

                        boolean result;
                        if (null != code) {

                            boolean bind = false;
                            int pos0 = code.indexOf("<is_binded>");
                            int pos1 = code.indexOf("</is_binded>");
                            if (pos0 != -1 && pos1 != -1) {
                                String tmp = code.substring(pos0 + "<is_binded>".length(), pos1)
                                        .trim();
                                if (!tmp.equals("0")) {
                                    bind = true;
                                }
                            }
                        }

                        // The whole body HTML, not just the is_binded value, is encrypted and sent
                        // under the "thirdpart:" tag.
                        authParam = "thirdpart:" + CommonUtils.encryptWithDefault(code);

                        userInfo = CloudAccountChecker.login(PcsThirdPartOAuth.this,
                                authParam, editServer, originalPath, displayName);
                        result = (null != userInfo);

                        Message msg;
                        if (!result) {
                            msg = messageHandler.obtainMessage(4);
                        } else {
                            msg = messageHandler.obtainMessage(6);
                        }
                        messageHandler.sendMessage(msg);
                    }
                }.start();
            } else if (msg.what == 6) {
                // Success: the caller gets RESULT_OK with "result" true and the user info string
                // from the last login.
                Intent data = new Intent();
                data.putExtra("result", true);
                data.putExtra("userinfo", userInfo);
                setResult(Activity.RESULT_OK, data);
                EventTracker.trackLoginResult(netType, "suc");
                finish();
            } else if (msg.what == 2) {
                webView.loadUrl((String) msg.obj);
                String url = (String) msg.obj;
                // Strips the scheme so onReceivedError can compare addresses without it; a URL
                // with no "://" is stored as is.
                int pos = url.indexOf("://");
                if (pos > 0) {
                    url = url.substring(pos + 3);
                }
                currentHost = url;
            } else if (msg.what == 7) {
                int height;
                // Content height is 0 until the page has laid out, so this retries every 300 ms
                // until there is content. After that the height is set to WRAP_CONTENT.
                if ((height = webView.getContentHeight()) > 0) {
                    ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    webView.setLayoutParams(layoutParams);
                } else {
                    Message msg2 = messageHandler.obtainMessage(7);
                    messageHandler.sendMessageDelayed(msg2, 300);
                }
            } else if (msg.what == 3) {
                // Swaps the spinner for the page once a finished page has been accepted by
                // onPageFinished, and gives the WebView focus.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus(View.FOCUS_DOWN);
                if (showBindButton) {
                    showImageButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Failure path: shows a long toast from a string resource and returns RESULT_OK
                // with "result" false, so callers must read the extra rather than the result code
                // to tell the outcomes apart.
                if (msg.what == 4) {
                    ToastUtils.showToast(PcsThirdPartOAuth.this,
                            2131822403,
                            Toast.LENGTH_LONG);
                    Intent data = new Intent();
                    data.putExtra("result", false);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    EventTracker.trackLoginResult(netType, "fail");
                }
            }
        }
    };

    private String getQueryParam(String url, String param) {
        String[] parts = url.split("\\?");
        if (parts.length != 2) {
            parts = url.split("#");
        }
        if (parts.length == 2) {
            parts = parts[1].split("&");
            if (parts != null) {
                String[] keyValue;
                for (int i = 0; i < parts.length; i++) {
                    keyValue = parts[i].split("=");
                    if (keyValue.length == 2) {
                        if (keyValue[0].equals(param)) {
                            return keyValue[1];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only for an http (not https) URL whose host equals host ignoring case; path and query
     * are not checked.
     */
    private static boolean isRedirectHost(String url, String host) {
        Uri uri = Uri.parse(url);
        return "http".equalsIgnoreCase(uri.getScheme()) && host.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Handles navigation: holds the WebView height steady while loading, intercepts the redirect
     * hosts, pulls HTML from the afterauth page and turns a load error on the main page into
     * failure.
     */
    private class AuthPageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView follow every link itself, so redirects are caught
            // in onPageStarted instead of here.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Pins the height to the current pixel height, or 300 before layout, so the view keeps
            // its size while the next page loads; message 7 later restores WRAP_CONTENT.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int h;
            if ((h = view.getHeight()) == 0) {
                layoutParams.height = 300;
            } else {
                layoutParams.height = h;
            }
            view.setLayoutParams(layoutParams);
            // Either redirect host ends the web flow: a "code" value goes to message 1 for login,
            // its absence to message 4, and loading stops so the redirect page is not shown.
            if (isRedirectHost(url, "www.vendor-site.example")
                    || isRedirectHost(url, "www.partner-site.example")) {
                String code;
                if ((code = getQueryParam(url, "code")) != null) {
                    Message msg = messageHandler.obtainMessage(1);
                    msg.obj = code;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = messageHandler.obtainMessage(4);
                    messageHandler.sendMessage(msg);
                }
                view.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Starts height polling 200 ms after each load; message 7 then retries every 300 ms
            // until the content height is positive.
            Message msg = messageHandler.obtainMessage(7);
            messageHandler.sendMessageDelayed(msg, 200);

            // On the afterauth page, loading stops and a javascript: URL passes the body HTML to
            // the "handler" interface registered in onCreate, which posts it as message 5.
            if (url.startsWith("http://passport.baidu.com/phoenix/account/afterauth")) {
                view.stopLoading();
                // get html raw text
                String javascript = "javascript:window.handler.show("
                        + "document.body.innerHTML);";
                view.loadUrl(javascript);
            }

            int pos = url.indexOf("://");
            if (pos > 0) {
                url = url.substring(pos + 3);
            }

            // Pages on the first redirect host or on localhost stay hidden behind the progress
            // bar; any other finished page reveals the WebView through the static instance.
            if (!url.startsWith("www.vendor-site.example") && !url.startsWith("localhost")) {
                if (instance != null) {
                    instance.showWebView();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            int pos = url.indexOf("://");
            if (pos > 0) {
                url = url.substring(pos + 3);
            }
            // Only an error on the page loaded by message 2 fails the login; errors for other URLs
            // are ignored.
            if (url.equalsIgnoreCase(currentHost)) {
                Message msg = messageHandler.obtainMessage(4);
                messageHandler.sendMessage(msg);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            WebUtils.showSslErrorDialog(PcsThirdPartOAuth.this, view, handler, error);
        }
    }

    /**
     * Exposed to page JavaScript as "handler"; show is its only annotated method, and it just
     * forwards the HTML so parsing and login start from messageHandler.
     */
    public static class MyHandler {
        Handler mHandler;

        public MyHandler(Handler mHandler) {
            this.mHandler = mHandler;
        }

        @JavascriptInterface
        public void show(String html) {
            // JavaScript interface calls arrive on a WebView background thread, so the HTML is
            // posted to the handler rather than used here.
            Message msg = mHandler.obtainMessage(5);
            msg.obj = html;
            mHandler.sendMessage(msg);
        }
    }

    public void showWebView() {
        Message msg = messageHandler.obtainMessage(3);
        messageHandler.sendMessage(msg);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void setNoTitleFeature() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(2131493595);
        WebSettings settings;
        (settings = (webView = (ESWebView) findViewById(2131298076))
                .getSettings()).setJavaScriptEnabled(true);

        // Drops these interface names from the page's JavaScript so that the only bridge added
        // here is "handler".
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        webView.addJavascriptInterface(new MyHandler(messageHandler), "handler");
        webView.setWebViewClient(webViewClient);
        settings = webView.getSettings();
        // Passwords are not stored by the WebView, while form data is.
        settings.setSavePassword(false);
        settings.setSaveFormData(true);

        // createInstance must run before getInstance, which the next call uses.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();

        CookieManager cookieManager = CookieManager.getInstance();

        settings.setDefaultTextEncodingName("utf-8");

        progressBar = (ProgressBar) findViewById(2131296605);
        scrollView = (ScrollView) findViewById(2131296604);
        showImageButton = (Button) findViewById(2131297682);
        showImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayImage.setVisibility(View.VISIBLE);
            }
        });
        overlayImage = (ImageView) findViewById(R.id.image);
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayImage.setVisibility(View.INVISIBLE);
            }
        });
        // Without extras, the caller gets RESULT_CANCELED and the rest of setup, including
        // instance, is skipped.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }
        netType = bundle.getString("nettype");
        osType = bundle.getString("ostype");
        loginType = bundle.getString("login");
        if (osType == null) {
            osType = "sinaweibo";
        }
        editServer = bundle.getBoolean("editServer", false);
        originalPath = bundle.getString("originalPath");
        displayName = bundle.getString("displayName");

        String country = DeviceUtils.getCountry();
        showBindButton = osType.equals("qq") && !DeviceUtils.isChineseLanguage()  // judge language
                && !"TW".equalsIgnoreCase(country) // judge country
                && !"HK".equalsIgnoreCase(country);

        // The login URL is fetched off the main thread; the third-party URL is requested even for
        // "normal" logins and then replaced. A null URL fails through message 4; otherwise message
        // 2 loads it.
        new Thread() {
            @Override
            public void run() {
                String md = PcsFileSystem.getThirdPartLoginUrl("os_type=" + osType);
                if (loginType != null && loginType.equals("normal")) {
                    md = PcsFileSystem.getLoginUrl();
                }

                if (md == null) {
                    Message msg = messageHandler.obtainMessage(4);
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = messageHandler.obtainMessage(2);
                    msg.obj = md;
                    messageHandler.sendMessage(msg);
                }
            }
        }.start();
        // Cookies are cleared so each run starts without an earlier session; message 2 cannot load
        // a page before this because the handler only processes it after onCreate returns.
        cookieManager.removeAllCookie();

        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference releases the activity and stops AuthPageClient from
        // calling showWebView on it.
        instance = null;
        super.onDestroy();
    }
}
