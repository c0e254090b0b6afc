/*
 * Starts one file download on a shared Volley request queue and reports it to an optional
 * callback. start() posts onStart, then posts onFailure and stops if url is empty; otherwise it
 * builds a DownloadListeners request for new File(url), tags it with savePath and enqueues it.
 * Request errors come back through errorListener. Each callback call goes through
 * ThreadHelper.post and is skipped when callback is null.
 */
package app.core;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.utils.StringFormatUtil;

import java.io.File;

public class FileDownloadTask {
    private String url;
    private String fileName;
    private String savePath;
    private DownloadListeners.DownloadCallback callback;

    private com.android.volley.RequestQueue requestQueue;

    private DownloadListeners downloadRequest;

    /**
     * Shared by each request this task creates. It reports the error's message, or its toString()
     * when that message is empty, with whitespace removed.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            RecorderLog.logInfo("FileDownloadTask", "error:" + volleyError.toString());
            if (callback != null) {
                String msg = TextUtils.isEmpty(volleyError.getMessage())? volleyError.toString() : volleyError.getMessage();
                ThreadHelper.post(() ->
                                callback.onFailure(StringFormatUtil.removeWhitespace(msg)));
            }
        }
    };

    public FileDownloadTask(String filePath, String fileName, String savePath, DownloadListeners.DownloadCallback callback) {
        this.url = filePath;
        this.fileName = fileName;
        this.savePath = savePath;
        this.callback = callback;
    }

    public void start() {
        if (callback != null) {
            ThreadHelper.post(()->
                    callback.onStart());
        }
        // onStart is already posted by this point, so an empty url gives onStart followed by
        // onFailure.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                ThreadHelper.post(()->
                        callback.onFailure("getSavedFilePath failed savePath:" + url));
            }
            return;
        }

        File file = new File(url);
        downloadRequest = new DownloadListeners(fileName, file,
                callback, errorListener);
        downloadRequest.setTag(savePath);
        if (requestQueue != null) {
            downloadRequest.setRequestQueue(requestQueue);
        }
        RequestQueueProvider.getRequestQueue(AppContextHolder.getContext()).add(downloadRequest);
    }
}
