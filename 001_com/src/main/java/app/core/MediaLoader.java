/*
 * Loads media from device storage for pickers in two ways, both answering null at once when
 * storage permission is missing. The clip methods run one or more MediaItemLoader queries on a
 * background thread, merge and sort the clips newest first, and deliver them on the UI thread. The
 * ResultCallback methods register an androidx loader under a fixed ID; CursorLoaderCallbacks
 * creates it through MediaLoaderFactory and, when the cursor arrives, hands it to that loader as a
 * MediaSource to build groups for the callback.
 */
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
import java.util.ArrayList;
import java.util.List;

public class MediaLoader {
    public interface ResultCallback<R extends MediaItem> {
        void onResult(List<MediaGroup<R>> groups);
    }

    /**
     * Receives the new picker's flat list of clips, newest first, or null without permission.
     */
    public interface ClipsCallback {
        void onLoaded(ArrayList<MediaClip> clips);
    }

    /**
     * Runs the video loader alone with bundle_type 0.
     */
    public static void loadVideos(FragmentActivity activity, ClipsCallback callback) {
        loadClips(activity, 0, callback, new com.fenlerex.screen.recorder.picture.newpicker.data.loader.VideoLoader(activity));
    }

    /**
     * Runs the image loader alone with bundle_type 1.
     */
    public static void loadImages(FragmentActivity activity, ClipsCallback callback) {
        loadClips(activity, 1, callback, new com.fenlerex.screen.recorder.picture.newpicker.data.loader.ImageLoader(activity));
    }

    /**
     * Both loaders run in turn with bundle_type 2, and their clips are merged before sorting, so
     * videos and images interleave by date.
     */
    public static void loadVideosAndImages(FragmentActivity activity, ClipsCallback callback) {
        loadClips(activity, 2, callback, new com.fenlerex.screen.recorder.picture.newpicker.data.loader.VideoLoader(activity),
                new com.fenlerex.screen.recorder.picture.newpicker.data.loader.ImageLoader(activity));
    }

    /**
     * Queries each loader on a worker thread and hands the merged clips to the main thread.
     */
    private static void loadClips(FragmentActivity activity, int type, final ClipsCallback callback,
            final com.fenlerex.screen.recorder.picture.newpicker.data.loader.MediaItemLoader... loaders) {
        // Without permission the callback runs at once on the calling thread, with null rather
        // than an empty list.
        if (!PermissionChecker.hasPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            callback.onLoaded(null);
            return;
        }
        // The same args bundle configures every loader in this call.
        final Bundle args = new Bundle();
        args.putInt("bundle_type", type);
        ThreadHelper.runInBackground(() -> {
            final ArrayList<MediaClip> clips = new ArrayList<>();
            for (com.fenlerex.screen.recorder.picture.newpicker.data.loader.MediaItemLoader loader : loaders) {
                loader.configure(args);
                // try-with-resources closes each cursor after its items are built, even if
                // building throws.
                try (Cursor cursor = loader.getLoader().loadInBackground()) {
                    ArrayList<MediaClip> items = loader.buildItems(cursor);
                    // A loader that returns null adds nothing.
                    if (items != null) {
                        clips.addAll(items);
                    }
                }
            }
            // Newest first by dateAdded: clips added at 200 and 100 come out in that order.
            java.util.Collections.sort(clips, (a, b) -> Long.compare(b.getDateAdded(), a.getDateAdded()));
            // The merged list is handed to the callback on the UI thread.
            ThreadHelper.runOnUiThread(() -> callback.onLoaded(clips));
        });
    }

    /**
     * Group loader with ID 2 and no arguments; MediaLoaderFactory maps the ID to the query.
     */
    public static void loadVideos(FragmentActivity activity, ResultCallback resultCallback) {
        if(! PermissionChecker.hasPermission(activity.getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            resultCallback.onResult(null);
            return;
        }
        // initLoader reuses a loader already registered under this ID instead of creating a new
        // one.
        activity.getSupportLoaderManager().initLoader(2, null, new CursorLoaderCallbacks(activity, resultCallback));
    }

    public static void loadAudios(FragmentActivity activity, ResultCallback resultCallback) {
        if(! PermissionChecker.hasPermission(activity.getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            resultCallback.onResult(null);
            return;
        }
        // Same flow as loadVideos, under loader ID 4.
        activity.getSupportLoaderManager().initLoader(4, null, new CursorLoaderCallbacks(activity, resultCallback));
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
        b.putBoolean("SHOW_GIF", showGIF);
        // initLoader ignores args when loader 0 already exists, so SHOW_GIF only takes effect when
        // that loader is first created.
        loadWithBundle(activity, 0, b, resultCallback);
    }

    /**
     * Holds the context through a weak reference, so these callbacks do not keep the activity
     * reachable.
     */
    static class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        protected WeakReference<Context> contextRef;
        protected ResultCallback callback;

        public CursorLoaderCallbacks(Context context, ResultCallback callback) {
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        /**
         * Every loader the factory creates must be a MediaSource, or this cast throws
         * ClassCastException; loadMedia builds the groups and calls the stored callback.
         */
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
            // The factory receives whatever the weak reference still holds, which is null once the
            // activity has been collected.
            return MediaLoaderFactory.createLoader(contextRef.get(), id, args);
        }
    }
}
