/*
 * Callback interface that receives whether a permission request was fully granted.
 */
package com.pelvorix.android.pop.app.filetransfer.utils;

public interface PermissionCallback {
    void onPermissionResult(boolean granted);
}
