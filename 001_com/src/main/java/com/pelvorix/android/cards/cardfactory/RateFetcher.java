/*
 * Fetches a card's rating result from a remote service and passes the response text to a
 * CardActionListener. fetchRateInfo submits a task to TaskExecutor that calls requestRateInfo up
 * to three times and stops at the first non-empty body; an exception counts as a failed attempt.
 * On success the body is given to onAction as the action string; if every attempt fails this is
 * only logged, and the listener is not called.
 */
package com.pelvorix.android.cards.cardfactory;

import android.text.TextUtils;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.util.HttpClients;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.TaskExecutor;

import app.core.BaseItem;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 评分结果拉取工具类：通过网络请求获取评分数据。
 */
public class RateFetcher {

    private static final String TAG = "g";

    public static void fetchRateInfo(final BaseItem item, final CardActionListener listener) {
        // A null item or an empty card id returns without starting any work.
        if (item != null && !TextUtils.isEmpty(item.getCardId())) {
            TaskExecutor.executePooled(new Runnable() {
                @Override
                public void run() {
                    // The attempts run back to back without any delay.
                    int retries = 3;
                    String res = "";
                    for (int i = 0; i < retries; i++) {
                        Logger.e(TAG, "load " + i);
                        try {
                            res = requestRateInfo(item);
                            if (!TextUtils.isEmpty(res)) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(TAG, "load exception");
                        }
                    }
                    if (!TextUtils.isEmpty(res)) {
                        Logger.e(TAG, "load suc");
                        if (listener != null) {
                            listener.onAction(item, res);
                        }
                    } else {
                        Logger.e(TAG, "load failed");
                    }
                }
            });
        }
    }

    private static String requestRateInfo(BaseItem dataView) throws Exception {
        // 5000L is passed to HttpClients.createClient, and a new client is built for every
        // attempt.
        OkHttpClient client = HttpClients.createClient(5000L);
        // The rating service's address is a setting ("rate_service_url"), the service's own by default.
        String url = FeatureSettings.getInstance().getString("rate_service_url", "http://www.cards-service.example")
                + "/console/service/msgbox/rate/?card=" + dataView.getCardId();
        // Sends a POST with an empty body and the card id as a query parameter; a status outside
        // 200 to 299, or a missing body, yields an empty string, which the caller treats as a
        // failure.
        Request request = new Request.Builder()
                .addHeader("Accept", "application/json")
                .addHeader("Content-type", "application/json")
                .post(RequestBody.create(null, ""))
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                return body.string();
            }
        }
        return "";
    }
}
