/*
 * Lazily builds one shared Volley request queue, using double-checked locking so only the first
 * caller creates it. Later callers get that queue whatever Context they pass.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestQueueProvider {

    private static com.android.volley.RequestQueue requestQueue;

    @SuppressWarnings("WeakerAccess")
    public static com.android.volley.RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            synchronized (RequestQueueProvider.class) {
                if (requestQueue == null) {
                    createRequestQueue(context);
                }
            }
        }
        return requestQueue;
    }

    /**
     * Caches responses under cacheDir/downloadCache, runs four network dispatcher threads over a
     * HurlStack, and delivers results on the main thread. VolleyLog.DEBUG is copied from
     * DebugFlags.logEnabled only here, when the queue is created.
     */
    private static void createRequestQueue(Context context) {
        VolleyLog.DEBUG = DebugFlags.logEnabled;

        // 缓存目录
        File mCacheDir = new File(context.getCacheDir(), "downloadCache");

        HurlStack mHttpCacheStack = new HurlStack();
        // 执行器
        ExecutorDelivery mDeliver = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
        // 网络请求
        BasicNetwork mHttpStack = new BasicNetwork(mHttpCacheStack);

        requestQueue = new com.android.volley.RequestQueue(new DiskBasedCache(mCacheDir), mHttpStack, 4, mDeliver);
        requestQueue.start();
    }

}
