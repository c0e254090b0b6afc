/*
 * A fragment that receives the results of permission requests made with request code 3 and
 * forwards one yes-or-no answer to its callback. The answer is true only if at least one result
 * came back and every result is granted. setCallback must be called before results arrive, because
 * the callback is used without a null check.
 */
package com.pelvorix.android.pop.app.filetransfer.utils;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class PermissionResultFragment extends Fragment {
    private PermissionCallback callback;
    /**
     * Only results whose request code equals this value reach the callback. The permission request
     * must be issued with the same code.
     */
    private static int REQUEST_CODE = 3;

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE) {
            boolean granted = grantResults.length > 0;
            // An empty result array, as when the request is interrupted, leaves granted false.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            // Results with any other request code are ignored, so the callback runs once for each
            // matching result delivery.
            callback.onPermissionResult(granted);
        }

    }

}
