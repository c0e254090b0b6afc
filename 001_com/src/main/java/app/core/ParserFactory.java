/*
 * Parser contract: a MIME-type support check, and parsing of a byte array from an offset.
 */
package app.core;

import com.google.android.exoplayer.ParserException;

public interface ParserFactory {

    boolean supportsMimeType(String firstBytTestData);

    ParseResult parse(byte[] bytes, int offset, int libBytes) throws ParserException;
}
