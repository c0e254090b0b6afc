package app.core;

/**
 * A list item that stands for a folder: in selection mode a tap on it still opens it.
 */
public interface DirectoryItem {
}
