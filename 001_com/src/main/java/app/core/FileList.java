/*
 * Builds an in-memory list of images from a URI and sorts it by title. A content URI becomes a
 * single item. Any other URI is queried through the content resolver, and each row whose file
 * still exists on disk becomes an item with its modification time. Lookup, deletion and counting
 * then work on that list alone.
 */
package app.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FileList implements ImageList {
    private List<ImageItem> items = new LinkedList<ImageItem>();

    private final Collator collator = Collator.getInstance();

    public FileList(ContentResolver cr, Uri uri, int order) {
        this.loadItems(cr, uri);

        Collections.sort(this.items, this.createComparator(order));
    }

    /**
     * An order of 1 sorts titles ascending by the default locale's collator; any other value swaps
     * the arguments and sorts descending.
     */
    private Comparator<ImageItem> createComparator(final int order) {
        return new Comparator<ImageItem>() {

            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {

                if (order == 1) {
                    return FileList.this.collator.compare(lhs.getTitle(), rhs.getTitle());
                } else {
                    return FileList.this.collator.compare(rhs.getTitle(), lhs.getTitle());
                }
            }
        };
    }

    private void loadItems(ContentResolver cr, Uri uri) {

        if (uri.getScheme().equals("content")) {
            this.items.add(new UriImage(this, cr, uri));
        } else {
            // Rows arrive grouped by bucket display name, but the sort in the constructor
            // afterwards reorders them by title.
            Cursor c = cr.query(uri, null, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            if (c != null) {
                while (c.moveToNext()) {
                    String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    if (file.exists())
                        this.items.add(new UriImage(this, null, Uri.fromFile(file), file.lastModified()));
                }

                c.close();
            }
        }

    }

    @Override
    public ImageItem getItem(int position) {

        // Out-of-range positions, including negatives, yield null instead of throwing.
        if (position > -1 && position < items.size()) {
            return this.items.get(position);
        } else {
            return null;
        }

    }

    @Override
    public int indexOf(ImageItem currentImage) {
        return this.items.indexOf(currentImage);
    }

    @Override
    public ImageItem findByPath(Uri uri) {

        for (ImageItem item : this.items) {
            // Paths match ignoring case, and the first match in list order wins.
            if (uri.getPath().equalsIgnoreCase(item.getPath())) {
                return item;
            }
        }

        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void close() {
        this.items.clear();
    }

    @Override
    public boolean deleteAt(int index) {
        return this.delete(this.getItem(index));
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * The item leaves the list only after its file is deleted; a missing file or a failed delete
     * returns false and leaves the list unchanged.
     */
    public boolean delete(ImageItem image) {
        File file = new File(((UriImage) image).getPath());

        if (file.exists() && file.delete()) {
            items.remove(image);
            return true;
        } else {
            return false;
        }

    }

}
