/*
 * Contract for a container of values stored and read by integer key.
 */
package app.core;

import java.io.IOException;

public interface HttpMessage {
    int[] keys() throws IOException;

    Object get(int key) throws IOException;

    int size() throws IOException;

    void put(int key, Object value);
}
