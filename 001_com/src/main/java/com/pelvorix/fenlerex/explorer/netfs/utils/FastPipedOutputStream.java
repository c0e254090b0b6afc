package com.pelvorix.fenlerex.explorer.netfs.utils;

import java.io.PipedOutputStream;

/** The writing end of a FastPipedInputStream. */
public class FastPipedOutputStream extends PipedOutputStream {
}
