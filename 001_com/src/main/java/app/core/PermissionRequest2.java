/*
 * Checks a set of permissions once without requesting them. start finds the ones not held, then
 * calls either the granted listener with every requested permission or the denied listener with
 * only the missing ones.
 */
package app.core;

import com.fenlerex.screen.recorder.andpermission.BasePage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PermissionRequest2 implements PermissionRequest {

    private static final PermissionChecker checker = new PermissionChecker2();

    private PermissionHost host;
    private BasePage<List<String>> grantedListener;
    private BasePage<List<String>> deniedListener;
    private String[] permissions;

    PermissionRequest2(PermissionHost host) {
        this.host = host;
    }

    @Override
    public PermissionRequest setGrantedListener(BasePage<List<String>> listener) {
        this.grantedListener = listener;
        return this;
    }

    @Override
    public PermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public PermissionRequest setDeniedListener(BasePage<List<String>> listener) {
        this.deniedListener = listener;
        return this;
    }

    /**
     * setPermissions must be called before start, since findDenied iterates the array and a null
     * array throws. When the chosen outcome has no listener, nothing happens.
     */
    @Override
    public void start() {
        List<String> deniedList = findDenied(host, permissions);
        if (deniedList.isEmpty()) {
            notifyGranted();
        } else {
            notifyDenied(deniedList);
        }
    }

    private void notifyGranted() {
        if (grantedListener != null) {
            // If the granted listener throws, the denied listener receives this same full list,
            // not a list of missing permissions.
            List<String> allowed = Arrays.asList(permissions);
            try {
                grantedListener.onAction(allowed);
            } catch (Exception e) {
                // 监听器抛出异常，就走失败的监听器
                if (deniedListener != null) deniedListener.onAction(allowed);
            }
        }
    }

    private void notifyDenied(List<String> denied) {
        if (deniedListener != null) {
            deniedListener.onAction(denied);
        }
    }

    /**
     * Keeps the input's order and any duplicates, checking each permission against the host's
     * context.
     */
    private static List<String> findDenied(PermissionHost host, String... in) {
        List<String> denied = new ArrayList<>(1);
        for (String permission : in) {
            if (!checker.hasPermission(host.getContext(), permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }


}
