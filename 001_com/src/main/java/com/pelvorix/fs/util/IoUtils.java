package com.pelvorix.fs.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Quiet closing of streams, readers, sockets and cursors, and reading a whole stream as text.
 */
public class IoUtils {

    private static void close(AutoCloseable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeQuietly(AutoCloseable c) {
        close(c);
    }

    public static void closeInput(Closeable c) {
        close(c);
    }

    public static void closeInputStream(Closeable c) {
        close(c);
    }

    public static void closeOutput(Closeable c) {
        close(c);
    }

    public static void closeOutputStream(Closeable c) {
        close(c);
    }

    public static void closeReader(Closeable c) {
        close(c);
    }

    public static void closeWriter(Closeable c) {
        close(c);
    }

    public static void closeSocket(Socket s) {
        close(s);
    }

    public static void closeServerSocket(ServerSocket s) {
        close(s);
    }

    public static void interruptThread(Thread t) {
        if (t != null) {
            t.interrupt();
        }
    }

    /** Reads the stream to its end and decodes it with the given charset. */
    public static String readString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString(charset);
    }
}
