/*
 * Single-method predicate that decides whether an item is accepted.
 */
package com.pelvorix.android.util;

public interface ItemFilter<T> {
    boolean accept(T item);
}
