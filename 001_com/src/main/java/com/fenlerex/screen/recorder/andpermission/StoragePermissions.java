package com.fenlerex.screen.recorder.andpermission;

import android.Manifest;

/**
 * The permission groups the recorder asks for.
 */
public class StoragePermissions {
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
