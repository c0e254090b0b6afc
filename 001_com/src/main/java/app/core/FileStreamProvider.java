/*
 * An HttpCodec that can also open its content as a plain or data input stream.
 */
package app.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface FileStreamProvider extends HttpCodec {

    InputStream openStream() throws IOException;

    DataInputStream openDataStream() throws IOException;
}
