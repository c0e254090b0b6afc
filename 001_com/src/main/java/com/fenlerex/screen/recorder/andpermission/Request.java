package com.fenlerex.screen.recorder.andpermission;

/**
 * One runtime permission request: the permissions to ask for, told back when the user has answered.
 */
public interface Request {

    Request setPermissions(String[] permissions);

    Request setCallback(Callback callback);

    void start();

    interface Callback {
        void onResult();
    }
}
