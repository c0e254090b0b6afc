/*
 * Contract for objects that can delete themselves, reporting success as a boolean.
 */
package com.pelvorix.fs;

public interface Deletable {

    boolean delete();
}
