package com.fenlerex.screen.recorder.andpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * An invisible screen that asks the system for permissions (or opens the app's settings page) on
 * behalf of any context, and tells the listener when the user is back.
 */
public final class PermissionActivity extends Activity {

    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_SETTING = "setting";

    private static RequestListener requestListener;

    public static void requestPermissions(Context context, String[] permissions, RequestListener listener) {
        start(context, listener, new Intent(context, PermissionActivity.class).putExtra(KEY_PERMISSIONS, permissions));
    }

    public static void openSetting(Context context, RequestListener listener) {
        start(context, listener, new Intent(context, PermissionActivity.class).putExtra(KEY_SETTING, true));
    }

    private static void start(Context context, RequestListener listener, Intent intent) {
        requestListener = listener;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(KEY_SETTING, false)) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 1);
        } else {
            requestPermissions(getIntent().getStringArrayExtra(KEY_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finishRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finishRequest();
    }

    private void finishRequest() {
        RequestListener listener = requestListener;
        requestListener = null;
        finish();
        if (listener != null) {
            listener.onRequestFinished();
        }
    }

    public interface RequestListener {
        void onRequestFinished();
    }
}
