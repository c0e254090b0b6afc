/*
 * Asks for Android permissions and reports back when that is done. The setters store the
 * permission list and callback on this object, so both must be set before start. start hands them
 * to PermissionActivity with this object as its listener. When the activity reports completion,
 * the callback is posted on a static DelayedHandler shared by all requests.
 */
package app.core;

import com.fenlerex.screen.recorder.andpermission.PermissionActivity;
import com.fenlerex.screen.recorder.andpermission.Request;

public class PermissionRequest implements Request, PermissionActivity.RequestListener {

    private static final DelayedHandler handler = new DelayedHandler();

    private PermissionHost host;
    private String[] permissions;
    private Request.Callback callback;

    public PermissionRequest(PermissionHost host) {
        this.host = host;
    }

    @Override
    public Request setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public Request setCallback(Request.Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void start() {
        PermissionActivity.requestPermissions(host.getContext(), permissions, this);
    }

    @Override
    public void onRequestFinished() {
        // deliver the callback after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no callback set, completion is dropped without any notice.
                if (callback != null) {
                    callback.onResult();
                }
            }
        }, 100);
    }
}
