package com.zenberix.runtime;

/**
 * Told the outcome of a PermissionRequester's request.
 */
public interface PermissionCallback {

    /** The explanation is done and the request goes on. */
    default void onStart() {
    }

    void onGranted();

    void onDenied();
}
