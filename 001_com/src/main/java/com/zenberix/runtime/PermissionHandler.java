/*
 * Defines the interface the host activity drives: show() starts a request, and onActivityResult
 * and onRequestPermissionsResult deliver the system's answers. release() detaches the callback.
 * RequestBuilder looks at the permission map and returns one of the three requesters. The request
 * codes are shared so that each subclass can recognise its own results.
 */
package com.zenberix.runtime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.HashMap;

public abstract class PermissionHandler {

    /**
     * Package-private instance fields; each subclass compares the forwarded requestCode against
     * the one it launched with.
     */
    int overlayRequestCode = 101;

    int writeSettingsRequestCode = 102;

    int appSettingsRequestCode = 103;

    public abstract void release();

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The overlay and write-settings requesters keep this default, so they never claim a
     * permission result.
     */
    public boolean onRequestPermissionsResult(int requestCode
            , @NonNull String[] permissions, @NonNull int[] grantResults) {
        return false;
    }

    public abstract void setListener(ResultCallback listener);

    public abstract void show();

    public static class RequestBuilder {

        private Activity activity;

        private ResultCallback listener;

        private HashMap<String, Integer> permissionMap;

        private RequestBuilder(Activity activity) {
            this.activity = activity;
        }

        public static RequestBuilder from(Activity activity) {
            return new RequestBuilder(activity);
        }

        /**
         * permissions() must be called first; a null map makes containsKey throw
         * NullPointerException. SYSTEM_ALERT_WINDOW wins over WRITE_SETTINGS, and either one
         * causes the other entries to be ignored. For example, a map holding SYSTEM_ALERT_WINDOW
         * and CAMERA yields only an OverlayPermissionRequester.
         */
        public PermissionHandler build() {
            PermissionHandler permissionHandler;
            //特殊权限优先处理
            if (permissionMap.containsKey(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                OverlayPermissionRequester overlayPermissionRequester
                        = new OverlayPermissionRequester(activity);
                overlayPermissionRequester.setMessageRes(permissionMap
                        .get(Manifest.permission.SYSTEM_ALERT_WINDOW));
                permissionHandler = overlayPermissionRequester;
            } else if (permissionMap.containsKey(Manifest.permission.WRITE_SETTINGS)) {
                WriteSettingsPermissionRequester writeSettingsPermissionRequester
                        = new WriteSettingsPermissionRequester(activity);
                writeSettingsPermissionRequester.setMessageRes(permissionMap
                        .get(Manifest.permission.WRITE_SETTINGS));
                permissionHandler = writeSettingsPermissionRequester;
            } else {
                //多权限申请
                permissionHandler = new MultiPermissionRequester(activity,permissionMap);
            }
            // With no listener set, each subclass keeps its own initial value:
            // ResultCallback.EMPTY for the special-permission requesters, and null for
            // MultiPermissionRequester.
            if (listener != null) {
                permissionHandler.setListener(listener);
            }
            return permissionHandler;
        }

        public RequestBuilder permissions(HashMap<String,Integer> permissionMap) {
            this.permissionMap = permissionMap;
            return this;
        }

        public RequestBuilder listener(ResultCallback listener) {
            this.listener = listener;
            return this;
        }
    }

}
