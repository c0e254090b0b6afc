package app.core;

/**
 * Combines file stream access with scan item behaviour.
 */
public interface ScanItemType extends FileStreamProvider, ScanItemIface {
}
