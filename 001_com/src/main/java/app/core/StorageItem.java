/*
 * Package-private data holder with text fields such as title, path and the two size strings, plus
 * int offset, progress and percent values.
 */
package app.core;

public class StorageItem {
    String title;

    String url;

    String description;

    String author;

    int offset;

    int length;

    int count;

    String path;

    String name;

    String usedSize;

    String totalSize;

    int progress;

    int max;

    int percent;
}
