package app.core;

import android.app.Activity;
import android.content.Intent;

import com.pelvorix.android.ui.view.CreateOAuthNetDisk;

/**
 * Signs a cloud drive in for the automatic backup: the sign-in page is started for a result, and
 * the result, handed on by the screen's onActivityResult, goes to the one callback set.
 */
public class ActivityResultHelper {
    private static ActivityResultHelper instance;
    private static ResultCallback resultCallback;
    private int authRequestCode = -1;

    public interface ResultCallback {
        void onResult(boolean ok, String path);
    }

    public static synchronized ActivityResultHelper getInstance() {
        if (instance == null) {
            instance = new ActivityResultHelper();
        }
        return instance;
    }

    public static void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    /** Opens the cloud drive's (OneDrive's) sign-in page; its result comes back under requestCode. */
    public void requestAuth(Activity activity, int requestCode) {
        authRequestCode = requestCode;
        Intent intent = new Intent(activity, CreateOAuthNetDisk.class);
        intent.putExtra("nettype", "onedrive");
        // the page hands the signed-in drive's path back only when asked to
        intent.putExtra("rest_upload", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Tells the callback whether the sign-in succeeded and the signed-in drive's path. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != authRequestCode || resultCallback == null) {
            return;
        }
        authRequestCode = -1;
        boolean ok = resultCode == Activity.RESULT_OK && data != null;
        resultCallback.onResult(ok, ok ? data.getStringExtra("path") : null);
    }
}
