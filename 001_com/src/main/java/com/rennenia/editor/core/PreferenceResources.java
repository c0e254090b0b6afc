/*
 * Holds a single int constant, assigned in the static initializer.
 */
package com.rennenia.editor.core;

public final class PreferenceResources {
    public static final int preference;

    static {
        preference = 0x7f140028;
    }
}
