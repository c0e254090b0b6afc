/*
 * Implements a media source that holds exactly one item, built from a single URI in the
 * constructor. Index 0 and that URI resolve to the item, and anything else gives null or -1. The
 * count stays 1 and isEmpty stays false even after close clears the fields.
 */
package app.core;

import android.content.ContentResolver;
import android.net.Uri;

public class UriCursor implements MediaSource {
    private GalleryItem item;
    private Uri uri;

    public UriCursor(ContentResolver resolver, Uri uri) {
        this.uri = uri;
        this.item = new UriImageItem(this, resolver, uri);
    }

    @Override
    public GalleryItem getItem(int index) {
        if (index == 0) {
            return this.item;
        }
        return null;
    }

    @Override
    public boolean hasItem(int index) {
        return index == 0;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int indexOf(GalleryItem item) {
        // Compares by identity, so only the exact instance created here maps to index 0.
        if (item == this.item) {
            return 0;
        }
        return -1;
    }

    @Override
    public GalleryItem getItemByUri(Uri target) {
        // After close the stored URI is null, so every lookup returns null.
        if (target.equals(this.uri)) {
            return this.item;
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void close() {
        this.item = null;
        this.uri = null;
    }
}
