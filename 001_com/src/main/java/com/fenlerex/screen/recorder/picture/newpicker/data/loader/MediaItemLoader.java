/*
 * Contract for a loader that first configures its own CursorLoader from a Bundle and then turns
 * the delivered cursor into MediaClip items; both shown implementations return themselves from
 * getLoader.
 */
package com.fenlerex.screen.recorder.picture.newpicker.data.loader;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

import app.core.MediaClip;

import java.util.ArrayList;

public interface MediaItemLoader {
    /**
     * 配置CursorLoader
     */
    void configure(@Nullable Bundle bundle);

    /**
     * 构建items
     */
    ArrayList<MediaClip> buildItems(@Nullable Cursor data);

    /**
     * 获取MediaItemLoader包装的CursorLoader
     */
    CursorLoader getLoader();
}
