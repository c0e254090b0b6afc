/*
 * Callback that decides whether a single path string is accepted.
 */
package com.pelvorix.android.cleaner.scandisk;

public interface PathFilter {
    boolean accept(String path);
}
