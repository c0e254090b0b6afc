package app.core;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A download request: fetches the url and writes the body to the target file, then tells the
 * callback (on the queue's delivery thread).
 */
public class DownloadListeners extends Request<String> {

    private final File target;
    private final DownloadCallback callback;

    public DownloadListeners(String url, File target, DownloadCallback callback, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.target = target;
        this.callback = callback;
        setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(response.data);
        } catch (IOException e) {
            target.delete();
            return Response.error(new VolleyError(e));
        }
        return Response.success(target.getAbsolutePath(), null);
    }

    @Override
    protected void deliverResponse(String filePath) {
        if (callback != null) {
            callback.onProgress(100);
            callback.onSuccess(filePath);
        }
    }

    public interface DownloadCallback {
        void onStart();

        void onProgress(int progress);

        void onSuccess(String filePath);

        void onFailure(String message);

        void onCancel();
    }
}
