/*
 * Receives the picked clips when the picker finishes; the list may be null.
 */
package com.fenlerex.screen.recorder.picture.newpicker;

import androidx.annotation.Nullable;

import app.core.MediaClip;

import java.util.ArrayList;

public interface PickResultListener {
    void onResult(@Nullable ArrayList<MediaClip> dataList);
}
