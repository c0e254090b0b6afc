/*
 * Takes a scope and key at construction but stores neither value.
 */
package app.core;

public class ConfigEntry {
    public ConfigEntry(final int scope, final String key) {
    }
}
