/*
 * Requests runtime permissions through PermissionProxyActivity and maps its result onto the
 * caller's callback. Below Android M it reports granted at once; otherwise it registers a pending
 * result callback on the proxy, then launches it with the permission map. The callback is
 * registered before the launch so the proxy can find it.
 */
package com.zenberix.runtime;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

class ProxyPermissionRequester implements PermissionRequester {

    private Context context;
    private HashMap<String, Integer> params;

    public ProxyPermissionRequester(Context context, HashMap<String, Integer> params) {
        this.context = context;
        this.params = params;
    }


    @Override
    public void request(final PermissionCallback callback) {
        // Before Android M, permissions are granted at install time
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
        } else {
            PermissionProxyActivity.setPendingCallback(new ResultCallback() {
                @Override
                public void onFinish() {
                    // The proxy's finish event is passed on as onStart.
                    callback.onStart();
                }

                @Override
                public void onResult(boolean allGranted) {
                    // A single false result means onDenied, even if some permissions were granted.
                    if (allGranted) {
                        callback.onGranted();
                    } else {
                        callback.onDenied();
                    }
                }
            });

            Intent intent = new Intent(context, PermissionProxyActivity.class);
            // Needed because context may not be an Activity, and starting an activity from such a
            // context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The map goes under "key_request_permissions" for the proxy to read.
            intent.putExtra("key_request_permissions", params);
            context.startActivity(intent);
        }
    }
}
