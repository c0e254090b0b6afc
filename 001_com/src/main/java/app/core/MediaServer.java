package app.core;

import java.io.IOException;

/**
 * Serves this phone's files to a TV over HTTP.
 */
public interface MediaServer {
    /** Starts serving; a started server stays as it is. */
    void start() throws IOException;

    /** The address at which the TV fetches the local file path. */
    String buildUrl(String ipAddress, String path);
}
