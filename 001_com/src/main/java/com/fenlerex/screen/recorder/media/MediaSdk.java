package com.fenlerex.screen.recorder.media;

import android.content.Context;

import com.fenlerex.screen.recorder.media.util.MediaLog;

import app.core.ErrorListener;
import app.core.ErrorReporter;

public class MediaSdk {
    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    /**
     * Must be called before using other APIs.
     * @param config {@link MediaSdkConfig}
     */
    public static void init(MediaSdkConfig config, ErrorListener... extraAPMs) {
        appContext = config.context;

        MediaLog.setEnabled(config.logEnabled);
        ErrorReporter.initialize(appContext, extraAPMs);
    }

    public static class MediaSdkConfig{
        /**
         * The application context.
         */
        public Context context;

        /**
         * If this is true, the MediaSdk will print log.
         */
        public boolean logEnabled;

    }
}
