/*
 * FileEntryInfo built with false, 0 and null, constructible only from this package or subclasses.
 */
package app.core;

public class DefaultSettings extends FileEntryInfo {
    protected DefaultSettings() {
        super(false, 0L, null);
    }
}
