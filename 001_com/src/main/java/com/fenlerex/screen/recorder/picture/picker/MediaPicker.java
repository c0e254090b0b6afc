/*
 * Collects picker options as extras in a Bundle through chained setters and turns them into an
 * Intent aimed at MediaPickerActivity. buildIntent returns that Intent, and start launches it for
 * a result. The builder keeps one Intent and one Bundle for its whole life, so options set after a
 * build still affect any later build.
 */
package com.fenlerex.screen.recorder.picture.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class MediaPicker {

    public static MediaPickerBuilder newBuilder() {
        return new MediaPickerBuilder();
    }

    /**
     * Each setter writes one key into the shared extras and returns the builder for chaining;
     * setting a key twice keeps the last value.
     */
    public static class MediaPickerBuilder {
        private Intent intent;
        private Bundle extras;

        public MediaPickerBuilder() {
            intent = new Intent();
            extras = new Bundle();
        }

        /**
         * The extras are merged in at call time, so only setters called before this point reach
         * the returned Intent.
         */
        public Intent buildIntent(@NonNull Context context) {
            intent.setClass(context, MediaPickerActivity.class);
            intent.putExtras(extras);
            return intent;
        }

        public MediaPickerBuilder setDataType(int dataType) {
            extras.putInt("DATA_TYPE", dataType);
            return this;
        }

        public MediaPickerBuilder setMaxCount(int maxCount) {
            extras.putInt("MAX_COUNT", maxCount);
            return this;
        }

        public MediaPickerBuilder setPreviewEnabled(boolean enabled) {
            extras.putBoolean("PREVIEW_ENABLED", enabled);
            return this;
        }

        public MediaPickerBuilder setShowCamera(boolean show) {
            extras.putBoolean("SHOW_CAMERA", show);
            return this;
        }

        public MediaPickerBuilder setShowGif(boolean show) {
            extras.putBoolean("SHOW_GIF", show);
            return this;
        }

        /**
         * The request code is written before buildIntent runs, so it travels inside the Intent as
         * well as being passed to startActivityForResult.
         */
        public void start(@NonNull final Activity activity, final int requestCode) {
            extras.putInt("REQUEST_CODE", requestCode);
            activity.startActivityForResult(buildIntent(activity), requestCode);
        }
    }
}
