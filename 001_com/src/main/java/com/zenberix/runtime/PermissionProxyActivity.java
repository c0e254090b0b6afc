package com.zenberix.runtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * A window-less activity that runs one permission request flow (the PermissionHandler for the
 * permissions in its "key_request_permissions" extra), reports it to the pending callback and
 * closes.
 */
public class PermissionProxyActivity extends Activity {

    private static ResultCallback pendingCallback;

    private PermissionHandler handler;

    /** The callback of the next request; a later request replaces it. */
    static void setPendingCallback(ResultCallback callback) {
        pendingCallback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ResultCallback callback = pendingCallback;
        pendingCallback = null;
        HashMap<String, Integer> permissions =
                (HashMap<String, Integer>) getIntent().getSerializableExtra("key_request_permissions");
        if (callback == null || permissions == null || permissions.isEmpty()) {
            finish();
            return;
        }
        handler = PermissionHandler.RequestBuilder.from(this).permissions(permissions)
                .listener(new ResultCallback() {
                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                    @Override
                    public void onResult(boolean allGranted) {
                        callback.onResult(allGranted);
                        finish();
                    }
                }).build();
        handler.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (handler != null) {
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.release();
        }
        super.onDestroy();
    }
}
