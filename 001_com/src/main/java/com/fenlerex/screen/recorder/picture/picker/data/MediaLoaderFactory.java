/*
 * Builds the cursor loader for a numeric media type: images, videos or audio, each either over all
 * buckets or limited to bucket paths taken from args. The options are read from the Bundle and set
 * on the concrete loader, and applyQuery is called on it before it is returned, so callers get a
 * loader that is already configured.
 */
package com.fenlerex.screen.recorder.picture.picker.data;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;

public class MediaLoaderFactory {

    public static CursorLoader createLoader(Context context, int type, Bundle args) {

        BaseMediaLoader loader = null;

        // Types 0 and 1 are images, 2 and 3 videos, 4 and 5 audio; types 1, 3 and 5 read their
        // bucket paths from the same "IMAGE_DIR" key whatever the media kind. Types 2 and 4 never
        // read args, so only they accept a null Bundle.
        switch (type) {
            case 0:
                ImageLoader imgLoader = new ImageLoader(context);
                imgLoader.setIncludeGifs(args.getBoolean("SHOW_GIF", false));
                loader = imgLoader;
                break;
            case 1:
                ImageLoader bucketLoader = new ImageLoader(context);
                bucketLoader.setIncludeGifs(args.getBoolean("SHOW_GIF", false));
                bucketLoader.setBucketPaths(args.getStringArrayList("IMAGE_DIR"));
                loader = bucketLoader;
                break;
            case 2:
                loader = new VideoLoader(context);
                break;
            case 3:
                VideoLoader videoLoader = new VideoLoader(context);
                videoLoader.setBucketPaths(args.getStringArrayList("IMAGE_DIR"));
                loader = videoLoader;
                break;
            case 5:
                AudioLoader audioLoader = new AudioLoader(context);
                audioLoader.setBucketPaths(args.getStringArrayList("IMAGE_DIR"));
                loader = audioLoader;
                break;
            case 4:
                loader = new AudioLoader(context);
                break;
            default:
                break;
        }

        // Any type outside 0 to 5 falls to default, leaves loader null and ends in
        // IllegalArgumentException rather than a null return.
        if (loader != null) {
            loader.applyQuery();
        } else {
            throw new IllegalArgumentException("The id of Loader is invalid!");
        }
        return loader;
    }
}
