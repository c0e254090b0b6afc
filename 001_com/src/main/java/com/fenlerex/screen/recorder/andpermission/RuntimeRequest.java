package com.fenlerex.screen.recorder.andpermission;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.PermissionHelper;
import app.core.PermissionRequest;

/**
 * Asks for runtime permissions and calls onGranted when all are held afterwards, else onDenied with
 * the ones still missing.
 */
public class RuntimeRequest {

    private final Context context;
    private String[] permissions;
    private Action granted;
    private Action denied;

    RuntimeRequest(Context context) {
        this.context = context;
    }

    public RuntimeRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public RuntimeRequest onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    public RuntimeRequest onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    public SettingRequest setting() {
        return new SettingRequest(context);
    }

    public void start() {
        if (PermissionChecker.hasPermissions(context, permissions)) {
            deliver();
            return;
        }
        new PermissionRequest(new PermissionHelper(context)).setPermissions(permissions).setCallback(this::deliver).start();
    }

    private void deliver() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionChecker.hasPermission(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            granted.onAction(Arrays.asList(permissions));
        } else {
            denied.onAction(missing);
        }
    }

    public interface Action {
        void onAction(List<String> permissions);
    }
}
