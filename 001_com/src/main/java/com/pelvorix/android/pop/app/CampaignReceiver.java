/*
 * Receives an intent with a "referrer" string extra, URL-decodes it and passes any non-empty
 * result to ReferrerHandler.
 */
package com.pelvorix.android.pop.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvorix.android.util.Logger;

import app.core.ReferrerHandler;

import java.net.URLDecoder;

public class CampaignReceiver extends BroadcastReceiver {

    private static final String TAG = CampaignReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.log(TAG,"onReceive intent = " + intent);
        String referrer = intent.getStringExtra("referrer");

        // A missing extra does nothing.
        if (referrer != null) {
            // If decoding fails, the stack trace is printed and the broadcast is dropped; an empty
            // decoded value is also ignored.
            try {
                referrer = URLDecoder.decode(referrer);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Logger.log(TAG,"referrer = " + referrer);
            if(!TextUtils.isEmpty(referrer)){
                ReferrerHandler.handleReferrer(context, referrer);
            }

        }

    }
}
