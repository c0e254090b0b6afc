package app.core;

/**
 * Package-private fields only. Numbers default to 0 and strings to null.
 */
public class StorageItem {
    String title;

    String url;

    String description;

    String author;

    int offset;

    int length;

    int count;
}
