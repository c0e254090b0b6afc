package app.core;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.fenlerex.screen.recorder.andpermission.PermissionChecker;
import com.fenlerex.screen.recorder.picture.picker.data.MediaLoaderFactory;
import com.fenlerex.screen.recorder.picture.picker.data.MediaSource;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaGroup;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaLoader {
    public interface ResultCallback<R extends MediaItem> {
        void onResult(List<MediaGroup<R>> groups);
    }

    /**
     * Without storage permission the callback gets null at once and no loader starts. The loader
     * ids select which media kind the factory loads.
     */
    public static void loadVideos(FragmentActivity activity, ResultCallback resultCallback) {
        if(! PermissionChecker.hasPermission(activity.getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            resultCallback.onResult(null);
            return;
        }
        activity.getSupportLoaderManager().initLoader(4, null, new CursorLoaderCallbacks(activity, resultCallback));
    }

    public static void loadImages(FragmentActivity activity, ResultCallback resultCallback) {
        if(! PermissionChecker.hasPermission(activity.getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            resultCallback.onResult(null);
            return;
        }
        activity.getSupportLoaderManager().initLoader(2, null, new CursorLoaderCallbacks(activity, resultCallback));
    }

    private static void loadWithBundle(FragmentActivity activity, int loaderId, Bundle args, ResultCallback resultCallback) {
        if(! PermissionChecker.hasPermission(activity.getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            resultCallback.onResult(null);
            return;
        }
        activity.getSupportLoaderManager().initLoader(loaderId, args, new CursorLoaderCallbacks(activity, resultCallback));
    }

    public static void loadPictures(FragmentActivity activity, boolean showGIF, ResultCallback resultCallback) {
        Bundle b = new Bundle();
        // SHOW_GIF is read by the loader that the factory creates for id 0.
        b.putBoolean("SHOW_GIF", showGIF);
        loadWithBundle(activity, 0, b, resultCallback);
    }

    static class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * A weak reference, so a pending loader does not keep the activity alive. onCreateLoader
         * may then pass null.
         */
        protected WeakReference<Context> contextRef;
        protected ResultCallback callback;

        public CursorLoaderCallbacks(Context context, ResultCallback callback) {
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            ((MediaSource)loader).loadMedia(data, callback);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return MediaLoaderFactory.createLoader(contextRef.get(), id, args);
        }
    }
}
