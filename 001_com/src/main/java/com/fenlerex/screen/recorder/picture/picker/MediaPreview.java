/*
 * Builds the Intent that opens MediaPreviewActivity, carrying the current item, source, mode, max
 * count and a path list as extras. The Intent can be launched for a result, with a fixed default
 * code, or as a new task from any Context. The preview path list does not travel in the Intent: it
 * is stored in PathListCache under a generated key, and only that key goes into the extras.
 */
package com.fenlerex.screen.recorder.picture.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.picture.picker.adapter.PathListCache;

import java.util.ArrayList;

public class MediaPreview {

    public static MediaPreviewBuilder newBuilder() {
        return new MediaPreviewBuilder();
    }

    public static class MediaPreviewBuilder {
        private Intent intent;
        private Bundle extras;

        public MediaPreviewBuilder() {
            intent = new Intent();
            extras = new Bundle();
        }

        public Intent buildIntent(@NonNull Context context) {
            intent.setClass(context, MediaPreviewActivity.class);
            intent.putExtras(extras);
            return intent;
        }

        public MediaPreviewBuilder setCurrentItem(int currentItem) {
            extras.putInt("current_item", currentItem);
            return this;
        }

        public MediaPreviewBuilder setFrom(String from) {
            extras.putString("from", from);
            return this;
        }

        /**
         * The key is the current time in milliseconds as text, so two calls within the same
         * millisecond produce the same key.
         */
        public MediaPreviewBuilder setPreviewPaths(ArrayList<String> previewPaths) {
            String key = System.currentTimeMillis() + "";
            extras.putString("preview_path_list_key", key);
            PathListCache.putPaths(key, previewPaths);
            return this;
        }

        public MediaPreviewBuilder setMode(int mode) {
            extras.putInt("mode", mode);
            return this;
        }

        public MediaPreviewBuilder setMaxCount(int maxCount) {
            extras.putInt("maxCount", maxCount);
            return this;
        }

        /**
         * Unlike setPreviewPaths, this list is put into the Bundle directly.
         */
        public MediaPreviewBuilder setPaths(ArrayList<String> paths) {
            extras.putStringArrayList("paths", paths);
            return this;
        }

        /**
         * Uses request code 666, so a caller reading the result must match that value.
         */
        public void start(@NonNull final Activity activity) {
            startForResult(activity, 666);
        }

        public void startForResult(@NonNull final Activity activity, int requestCode) {
            activity.startActivityForResult(buildIntent(activity), requestCode);
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the screen, and no result comes
         * back this way. buildIntent hands back the builder's own Intent, so the flag stays on it
         * for any later build.
         */
        public void startNewTask(@NonNull final Context context) {
            Intent intent = buildIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
