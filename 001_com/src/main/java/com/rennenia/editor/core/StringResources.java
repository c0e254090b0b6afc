package com.rennenia.editor.core;

/**
 * Plural string resource ids.
 */
public final class StringResources {
    /**
     * This is set in the static block, so it is read at run time and not inlined.
     */
    public static final int je_x_text_replaced;

    static {
        je_x_text_replaced = 2131689472;
    }
}
