package com.pelvorix.android.view;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.core.FileBrowserHost;

/**
 * An explorer page that shows a web page in place of the file grid.
 */
public class WebViewWrapper extends FileGridViewWrapper {
    private WebView webView;

    public WebViewWrapper(Context context, FileBrowserHost comparator, Callbacks callbacks) {
        super(context, comparator, callbacks);
    }

    @Override
    protected void setupContentView() {
        webView = new WebView(context);
        ViewGroup parent = (ViewGroup) gridView.getParent();
        parent.addView(webView, parent.indexOfChild(gridView), gridView.getLayoutParams());
        parent.removeView(gridView);
    }

    /** Loads the url in the page, which then stands for the web bookmark of the key. */
    public void navigate(String url, String key) {
        setBrowsePath(key);
        webView.loadUrl(url);
    }
}
