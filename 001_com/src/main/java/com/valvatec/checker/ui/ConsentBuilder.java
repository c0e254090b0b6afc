/*
 * Gathers options for the consent screen and passes them to ConsentActivity.start() when show() is
 * called. Without setters, checkFirst is false, the default layout is used and the privacy URL is
 * null. Each setter returns the builder so calls can be chained.
 */
package com.valvatec.checker.ui;

import android.content.Context;

import app.core.PrivacyCheckers;
import app.core.GdprIds;

public class ConsentBuilder {

    private Context context;
    private boolean checkFirst = false;
    private int layoutRes = GdprIds.gdpr_activity_consent;
    private String privacyUrl;

    public ConsentBuilder(Context context) {
        this.context = context;
    }

    public ConsentBuilder setCheckFirst(boolean checkFirst) {
        this.checkFirst = checkFirst;
        return this;
    }

    public ConsentBuilder setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public ConsentBuilder setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
        return this;
    }

    public void show(PrivacyCheckers.ResultListener listener) {
        ConsentActivity.start(context, checkFirst, layoutRes, privacyUrl, listener);
    }
}
