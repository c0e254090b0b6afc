/*
 * Contract for reading a typed object, a length and raw value bytes from an InputStream that is
 * passed to each call.
 */
package app.core;

import java.io.InputStream;

public interface Asn1Reader {
    com.hierynomus.asn1.types.b<? extends com.hierynomus.asn1.types.a> readObject(InputStream inputStream);

    int readLength(InputStream inputStream);

    byte[] readValueBytes(int i, InputStream inputStream);
}
