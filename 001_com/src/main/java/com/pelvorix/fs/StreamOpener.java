/*
 * Opens and returns an input stream on each call, possibly throwing FileNotFoundException.
 */
package com.pelvorix.fs;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface StreamOpener {
    InputStream openStream() throws FileNotFoundException;
}
