package com.pelvorix.android.pop.esclasses;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view. Links that are no web page (market:, tel:, mailto:, intent: and the other
 * schemes but http, https, file and about) are handed to the app that opens them instead.
 */
public class ESWebView extends WebView {

    public ESWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True when the link is no web page and was handed on (or nothing opens it). */
    public static boolean interceptUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("javascript")) {
            return false;
        }
        try {
            Intent intent = scheme.equals("intent") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
            if (scheme.equals("intent")) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
            // nothing here opens the link
        }
        return true;
    }
}
