/*
 * Shows one web page, taken from the intent URL, in an ESWebView, with a status overlay that
 * switches between loading text, an error message and the page. onCreate sets up the view and its
 * client first; then readIntent decodes the URL, may force landscape for video, and starts the
 * load. The WebViewClient callbacks drive showLoading, showError and showPage, and a per-client
 * error flag stops a failed load from being shown as finished. The back key walks the page history
 * before closing, and the toolbar's refresh item reloads the original URL.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESWebView;
import com.pelvorix.android.ui.base.HomeAsBackActivity;

import app.core.ExplorerMenuItem;

import java.net.URLDecoder;
import java.util.List;

public class BaseWebViewActivity extends HomeAsBackActivity {

    /**
     * Intent extra keys; start() writes both, and readIntent reads the video flag either as a
     * string or as a boolean.
     */
    public static String EXTRA_URL = "url";
    public static String EXTRA_IS_SHOW_VIDEO = "is_show_video";

    private ESWebView webView;
    private String url;
    private ProgressBar progressBar;
    private TextView statusText;
    private View statusView;

    /**
     * Set only in readIntent; when true, showPage also sets fullscreen and hides the action bar.
     */
    private boolean showVideo = false;

    /**
     * Shows the loading overlay, then clears back history and the cache, disk files included,
     * before loading, so after a refresh the back key finishes the activity instead of going back
     * to earlier pages.
     */
    private boolean reloadUrl(String url) {
        showLoading();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl(url);
        return true;
    }

    private void readIntent() {
        url = getIntent().getStringExtra(EXTRA_URL);
        // Callers may pass the URL percent-encoded; for example a%20b is loaded as "a b".
        url = URLDecoder.decode(url);

        String isShow = getIntent().getStringExtra(EXTRA_IS_SHOW_VIDEO);
        // start() passes the flag as a boolean, other callers may pass the string "true"
        if ("true".equals(isShow) || getIntent().getBooleanExtra(EXTRA_IS_SHOW_VIDEO, false)) {
            showVideo = true;
            // Landscape is requested only when another orientation is set, so an activity already
            // in landscape gets no repeat request.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                //强制横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // This needs initWebView to have run first, because reloadUrl touches the web view and the
        // status views.
        reloadUrl(url);
    }

    private void initWebView() {
        webView = findViewById(R.id.webview);
        webView.setFocusableInTouchMode(true); //重要
        webView.getSettings().setJavaScriptEnabled(true);

        // These named bridge objects are removed so page scripts, which run here with JavaScript
        // on, cannot call them.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        webView.setWebViewClient(new WebViewClient() {

            // One flag per client, shared across loads: an error sets it and the next page start
            // clears it.
            private boolean hasError = false;
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A load that reported an error still finishes; skipping showPage here keeps the
                // error overlay and the hidden web view in place.
                if (!hasError) {
                    BaseWebViewActivity.this.setTitle(view.getTitle());
                    showPage();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                hasError = false;
                showLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hasError = true;
                showError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs that ESWebView.interceptUrl handles are kept out of the web view; all
                // others get the default handling.
                if (ESWebView.interceptUrl(BaseWebViewActivity.this, url))
                    return true;

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        statusView = findViewById(R.id.status_layout);
        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.loading_text);

        // Wide viewport with overview mode fits the page width to the screen while zoom stays off;
        // DOM storage and a database path let pages keep local data.
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabasePath("/data/data/com.pelvorix.fenlerex.explorer/databases");
        settings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }


    public static void start(Context context, String url) {
        start(context, url, false);
    }

    /**
     * The flag goes in as a boolean extra, which the getBooleanExtra branch in readIntent picks
     * up.
     */
    public static void start(Context context, String url, boolean isShowVideo) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IS_SHOW_VIDEO, isShowVideo);
        context.startActivity(intent);
    }

    private void showLoading() {
        statusView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.action_loading));
    }

    /**
     * Also hides the web view, and only showPage makes it visible again, so a later load shows the
     * loading overlay with no page until a load finishes without error.
     */
    private void showError() {
        statusView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.connect_to_server_failed);
        webView.setVisibility(View.GONE);
    }

    private void showPage() {
        if (showVideo) {
            // the mask limits this call to the fullscreen flag
            getWindow().setFlags(2000, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The action bar is hidden only if one exists.
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }

        webView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    @Override
    protected ActionBar createActionBar() {
        Toolbar toolbar = findViewById(R.id.es_action_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getThemeHelper().getColor(R.color.es_dark_text_primary_color));
        return getSupportActionBar();
    }

    @Override
    protected void addMenuItems(List<ExplorerMenuItem> itemList) {
        // Refresh reloads the decoded URL from the intent, not the page currently shown, and
        // resets the back history.
        ExplorerMenuItem itemMenu = new ExplorerMenuItem(R.drawable.ic_action_refresh, R.string.sort_refresh);
        itemMenu.setClickListener(item -> {
            reloadUrl(url);
            return false;
        });
        itemMenu.setVisibilityFlag(true);
        itemList.add(itemMenu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Order matters: initWebView binds the views that the load started by readIntent updates.
        initWebView();
        readIntent();
        // The title starts empty and is replaced by the page title in onPageFinished.
        setTitle("");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web view history first and closes only when none is left; any other key
        // returns false without reaching the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This relies on createActionBar having installed the toolbar as the support action bar.
        getSupportActionBar().setElevation(0); //取消阴影
    }

    @Override
    protected boolean isHomeAsBackEnabled() {
        return true;
    }

    @Override
    protected boolean isTitleFromPage() {
        return false;
    }
}
