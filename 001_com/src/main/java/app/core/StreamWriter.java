/*
 * A Writer2 that can write from a PushInputStream, passing on IOException.
 */
package app.core;

import java.io.IOException;

interface StreamWriter extends Writer2 {
    void write(PushInputStream stream) throws IOException;
}
