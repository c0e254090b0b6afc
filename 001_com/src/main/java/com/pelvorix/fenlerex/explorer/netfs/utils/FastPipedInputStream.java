package com.pelvorix.fenlerex.explorer.netfs.utils;

import java.io.PipedInputStream;

/** A pipe with a 256 kB buffer, so an upload reads what the writer gives without a wait a few bytes. */
public class FastPipedInputStream extends PipedInputStream {
    public FastPipedInputStream() {
        super(256 * 1024);
    }
}
