package app.core;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fenlerex.screen.recorder.utils.RecorderLog;

/**
 * Fetches a cloud font's bytes with a GET on the shared download queue and hands them to the
 * listener on the main thread; a failure is only logged.
 */
public class FontDownloadRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;

    public FontDownloadRequest(String url, Response.Listener<byte[]> listener) {
        super(Method.GET, url, error -> RecorderLog.logInfo("FontDownloadRequest", "error:" + error));
        this.listener = listener;
    }

    public void start() {
        RequestQueueProvider.getRequestQueue(AppContextHolder.getContext()).add(this);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] bytes) {
        listener.onResponse(bytes);
    }
}
