/*
 * Gives the media server its display name and enabled flag; the name is built from the IP alone,
 * and the name argument is ignored.
 */
package com.pelvorix.android.dlna;

import com.pelvorix.android.util.PathUtils2;

import app.core.AppPreferences;
import app.core.MediaServerCallback;

public class RenderCallbacks implements MediaServerCallback {

    @Override
    public String formatName(String name, String ip) {
        return PathUtils2.formatPath(ip, false);
    }

    @Override
    public boolean isEnabled() {
        return AppPreferences.isMediaServerEnabled(true);
    }
}
