/*
 * Runs a sign-in flow in a dialog that hosts a WebView, and turns the redirect it catches into an
 * access token. onCreate looks up the service URL on a worker thread and hands it to the handler,
 * which loads it. The WebView client watches each page start for the redirect host, pulls out the
 * code parameter and sends it back to the handler, which fetches the token on another thread. All
 * view changes, resizing and the final dismiss go through that one handler, and dismiss always
 * reports the outcome to the listener.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.WebUtils;

public class AuthDialog extends BaseDialog {
    private AppSettings accountManager;
    private WebView webView;
    /**
     * Address of the first loaded URL with its scheme stripped; onReceivedError compares against
     * it to spot a failure of the initial page.
     */
    private String pendingHost = null;
    private View loadingView;
    private View overlayView;
    private boolean titleLocked;
    /**
     * In silent mode the token is fetched but not pushed to the login manager or stored as an
     * account, and setPageTitle may change the title.
     */
    private boolean silentMode;
    private AuthWebViewClient webClient = new AuthWebViewClient();
    private WebChromeClient chromeClient = new WebChromeClient();
    /**
     * Written by the token worker thread, then read by the handler and by dismiss after
     * MSG_TOKEN_RESULT arrives.
     */
    private String accessToken;
    private LoginManager loginManager;
    private Context context;
    private ResultListener listener;

    /**
     * Message codes for the handler; every branch that does not return ends by dismissing the
     * dialog.
     */
    public static int MSG_FETCH_TOKEN = 1;
    public static int MSG_LOAD_URL = 2;
    public static int MSG_SHOW_PAGE = 3;
    public static int MSG_LOAD_FAILED = 4;
    public static int MSG_TOKEN_RESULT = 5;
    public static int MSG_RESIZE = 7;

    public AuthDialog(Context context) {
        this(context, false, null);
    }

    public AuthDialog(Context context, boolean silent, String mode) {
        this(context, silent, mode, false);
    }

    public AuthDialog(Context context, boolean silent, String mode, boolean forceTitle) {
        super(context);
        titleLocked = forceTitle;
        this.context = context;
        this.silentMode = silent;
        this.accountManager = AppSettings.getInstance();
        this.loginManager = LoginManager.getInstance();
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(2131493120, null);
        webView = (WebView) view.findViewById(2131298076);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        // Wide viewport plus overview mode lays out the page at its full width, scaled to fit the
        // view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        loadingView = view.findViewById(2131296605);
        overlayView = view.findViewById(2131298027);
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(wrapper);
        setTitle(2131820628);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages once the dialog is gone, so late worker results never touch a closed
            // window.
            if (isDismissed() || !isShowing()) {
                return;
            }
            if (msg.what == MSG_FETCH_TOKEN) {
                if (msg.obj != null) {
                    final String result = (String) msg.obj;
                    // The token request runs off the handler's thread, and its outcome comes back
                    // as MSG_TOKEN_RESULT so the follow-up work runs on the handler again.
                    Thread t = new Thread() {
                        public void run() {
                            boolean success = fetchToken(result);
                            Message m = handler.obtainMessage(MSG_TOKEN_RESULT);
                            m.obj = success;
                            handler.sendMessage(m);
                        }
                    };
                    t.start();
                    return;
                } else {
                    // A null object means the service URL lookup returned nothing or the first
                    // page failed to load; the toast is shown and control falls through to
                    // dismiss.
                    Context c = context;
                    ToastUtils.showText(c, c.getText(2131821569), Toast.LENGTH_LONG);
                }
            } else if (msg.what == MSG_LOAD_URL) {
                webView.loadUrl((String) msg.obj);
                String test = (String) msg.obj;
                // remember the address without its scheme
                int index = test.indexOf("://");
                if (index > 0) {
                    test = test.substring(index + 3);
                }
                pendingHost = test;
                return;
            } else if (msg.what == MSG_RESIZE) {
                // Content height stays 0 until the page renders, so this polls every 300 ms while
                // the dialog is showing and then caps the view at three quarters of the screen
                // height.
                if (webView.getContentHeight() > 0) {
                    resizeWebView(false, ScreenUtils.getScreenHeight(getContext()) * 3 / 4);
                } else if (isShowing()) {
                    Message m = handler.obtainMessage(MSG_RESIZE);
                    handler.sendMessageDelayed(m, 300);
                }
                return;
            } else if (msg.what == MSG_SHOW_PAGE) {
                loadingView.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus(View.FOCUS_DOWN);
                return;
            } else if (msg.what == MSG_LOAD_FAILED) {
                ToastUtils.showTextRes(context, 2131822403, 1);
            } else if (msg.what == MSG_TOKEN_RESULT) {
                boolean success = (Boolean) msg.obj;
                if (success == false) {
                    ToastUtils.showTextRes(context, 2131822403, 1);
                }
                // Only a non-silent success marks the login manager with state 1 and the new
                // token; the dialog is dismissed afterwards either way.
                if (success && silentMode == false && loginManager != null) {
                    loginManager.setState(1);
                    loginManager.setToken(accessToken);
                }
            }
            // Reached for a null fetch, a load failure, a token result and any unknown code.
            dismiss();
        }
    };

    private class AuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Holds the view at its current height, or 300 if it is not yet laid out, so it keeps
            // its size while the next page loads.
            ViewGroup.LayoutParams p = view.getLayoutParams();
            int height = view.getHeight();
            if (height == 0) {
                p.height = 300;
            } else {
                p.height = height;
            }
            view.setLayoutParams(p);

            // display loading view
            handler.post(() -> {
                loadingView.setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
            });
            boolean handled = false;
            String result = null;
            if (isRedirectUrl(url)) {
                result = "auth_code:" + Uri.decode(getUrlParam(url, "code"));
                handled = true;
            }
            if (handled) {
                // Stops the redirect target from loading, because only its code parameter is
                // needed.
                view.stopLoading();
                if (result != null) {
                    Message m = handler.obtainMessage(MSG_FETCH_TOKEN);
                    m.obj = result;
                    handler.sendMessage(m);
                } else {
                    Message m = handler.obtainMessage(MSG_LOAD_FAILED);
                    handler.sendMessage(m);
                }
            }
            // The TV-display authorization page is revealed at once and sized to three quarters of
            // the screen in both directions, without waiting for it to finish loading.
            if (url.startsWith("https://openapi.baidu.com/oauth/2.0") && url.contains("display=tv")) {
                showContent();
                resizeWebView(true, ScreenUtils.getScreenHeight(getContext()) * 3 / 4);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String test = failingUrl;
            int index = failingUrl.indexOf("://");
            if (index > 0) {
                test = failingUrl.substring(index + 3);
            }
            // Only a failure of the initially loaded address ends the flow; errors on later pages
            // are ignored.
            if (test.equalsIgnoreCase(pendingHost)) {
                Message m = handler.obtainMessage(MSG_FETCH_TOKEN);
                handler.sendMessage(m);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            WebUtils.showSslErrorDialog(context, view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            handlePageFinished(url);
        }
    }

    private void handlePageFinished(final String url) {
        if (url == null) {
            return;
        }
        if (isDismissed() || !isShowing()) {
            return;
        }
        String test = url;
        int index = test.indexOf("://");
        if (index > 0) {
            test = test.substring(index + 3);
        }
        // Pages on the listed hosts stay hidden behind the loading overlay, and any other page is
        // revealed; a resize is scheduled for every finished page either way.
        if (!(test.startsWith("www.vendor.example") || test.startsWith("localhost")
                || test.startsWith("http://www.publisher.example"))) {
            showContent();
        }
        Message m = handler.obtainMessage(MSG_RESIZE);
        handler.sendMessageDelayed(m, 200);
    }

    /**
     * With full set, the size is three quarters of the screen. Otherwise the rendered height is
     * capped at maxHeight. For example, content 1000 at scale 1.5 gives H1=1500; with maxHeight
     * 1440 the height becomes 1440 and width/H1 = 720/1500 = 0.48 is raised to 0.66, giving width
     * 950. Below the cap only the height changes.
     */
    private void resizeWebView(boolean full, int maxHeight) {
        int width = webView.getWidth();
        int H1 = (int) (webView.getContentHeight() * webView.getScale());
        ViewGroup.LayoutParams p = webView.getLayoutParams();
        if (full) {
            p.height = ScreenUtils.getScreenHeight(getContext()) * 3 / 4;
            p.width = ScreenUtils.getScreenWidth(getContext()) * 3 / 4;
        } else {
            if (H1 > maxHeight) {
                p.height = maxHeight;
                float WH = (float) width / (float) H1;
                if (WH < 0.66f) {
                    WH = 0.66f;
                }
                p.width = (int) (WH * maxHeight);
            } else {
                p.height = H1;
            }
        }
        webView.setLayoutParams(p);
    }

    private boolean isRedirectUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Requires the plain http scheme, so an https URL to the same host is not treated as the
        // redirect.
        return "http".equalsIgnoreCase(uri.getScheme())
                && "www.publisher.example".equalsIgnoreCase(uri.getHost());
    }

    private String getUrlParam(String url, String key) {
        // Takes the part after "?" or, failing that, after "#", and returns the first "key=value"
        // pair whose key matches. A pair holding more than one "=" is skipped, and so is any URL
        // with more than one "?" and more than one "#".
        String[] params = url.split("\\?");
        if (params.length != 2) {
            params = url.split("#");
        }

        if (params.length == 2) {
            params = params[1].split("&");

            for (String param : params) {
                String[] kv = param.split("=");
                if (kv.length == 2) {
                    if (kv[0].equals(key)) {
                        return kv[1];
                    }
                }
            }
        }

        return null;
    }

    private boolean fetchToken(String url) {
        if (url != null) {
            accessToken = CloudAccountChecker.requestAccessToken(context, url, true, null, null);
        } else {
            return false;
        }
        // Returns false when the URL is null or the request gives back a null or empty token.
        return !TextUtils.isEmpty(accessToken);
    }

    private void notifyResult(String username, String password) {
        // A null password reports failure with null values; otherwise the pair is saved, account
        // listeners are notified and success is reported.
        if (password != null) {
            saveCredentials(username, password);
            accountManager.notifyAccountChanged();
            if (listener != null) {
                listener.onResult(true, username, password);
            }
        } else {
            if (listener != null) {
                listener.onResult(false, null, null);
            }
        }
    }

    public void onAuthFailed(String username, String password) {
    }

    public void onResult(int requestCode, Intent data, int resultCode) {
    }

    private void saveCredentials(String username, String password) {
        if (!silentMode) {
            // Silent mode reports the result without storing it.
            accountManager.putAccount(username, password);
        }
    }

    /**
     * The arguments are ignored; this only shows the dialog.
     */
    public void showDialog(String username, String password, boolean visible) {
        show();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener l) {
    }

    public void showContent() {
        // Posts the reveal through the handler, and does nothing once the dialog is closed.
        if (isDismissed() || !isShowing()) {
            return;
        }
        Message m = handler.obtainMessage(MSG_SHOW_PAGE);
        handler.sendMessage(m);
    }

    public void setListener(ResultListener l) {
        listener = l;
    }

    @Override
    public void dismiss() {
        // Runs before super.dismiss. The token goes in the password slot with a null username, so
        // success is reported whenever accessToken is non-null.
        notifyResult(null, accessToken);
        super.dismiss();
    }

    public void show(boolean animated) {
        show();
    }

    public void setPageTitle(int step, String title) {
        // Changes the title only in silent mode, for a non-null title, and only when forceTitle
        // was not set at construction.
        if (silentMode && title != null && !titleLocked) {
            setTitle(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread t = new Thread() {
            public void run() {
                // The service lookup runs on a worker thread; a null result ends the flow through
                // MSG_FETCH_TOKEN with no object.
                String pcsHost = ConfigUtil.getServiceUrl("pcs");
                if (pcsHost == null) {
                    Message m = handler.obtainMessage(MSG_FETCH_TOKEN);
                    m.obj = null;
                    handler.sendMessage(m);
                } else {
                    Message m = handler.obtainMessage(MSG_LOAD_URL);
                    m.obj = pcsHost;
                    handler.sendMessage(m);
                }
            }
        };
        t.start();
        // Clears stored cookies, so the sign-in page starts without an earlier session.
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void show() {
        // Registers this dialog with the login manager before it appears.
        loginManager.setActiveDialog(this);
        super.show();
    }

    /**
     * Receives the outcome from notifyResult: success with its username and password values, or
     * false with nulls.
     */
    public interface ResultListener {
        void onResult(boolean success, String user, String pwd);
    }
}
