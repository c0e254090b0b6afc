package com.fenlerex.screen.recorder.andpermission;

import android.content.Context;

/**
 * Sends the user to the app's settings page to grant permissions by hand; onComeback runs when the
 * user returns (the page gives no result, so the caller checks the permissions again).
 */
public class SettingRequest implements PermissionActivity.RequestListener {

    private final Context context;
    private String[] permissions;
    private Comeback comeback;

    SettingRequest(Context context) {
        this.context = context;
    }

    public SettingRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public SettingRequest onComeback(Comeback comeback) {
        this.comeback = comeback;
        return this;
    }

    public void start() {
        PermissionActivity.openSetting(context, this);
    }

    @Override
    public void onRequestFinished() {
        comeback.onComeback();
    }

    public interface Comeback {
        void onComeback();
    }
}
