package com.rennenia.editor.v2.utils;

import app.core.TextDecodingHandler;
import app.core.TextListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * The editor library's charset detection.
 */
public class CharsetDetector {

    /**
     * Reads the stream to its end: "UTF-8" when the text has non-ASCII bytes and all of it is
     * valid UTF-8, else the charset TextDecodingHandler finds: for plain ASCII only a 7-bit
     * one (ISO-2022, HZ) that its escapes show, else null.
     */
    public static String detect(InputStream in) throws IOException {
        final String[] found = new String[1];
        TextDecodingHandler handler = new TextDecodingHandler();
        handler.setListener(new TextListener() {
            @Override
            public void onTextDecoded(String charset) {
                found[0] = charset;
            }
        });
        CharsetDecoder utf8 = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        byte[] block = new byte[8192];
        ByteBuffer bytes = ByteBuffer.allocate(block.length + 4);
        CharBuffer chars = CharBuffer.allocate(block.length);
        boolean ascii = true;
        boolean validUtf8 = true;
        int n;
        while ((n = in.read(block)) != -1) {
            ascii = ascii && handler.isAscii(block, n);
            handler.feedBytes(block, n, false);
            if (validUtf8) {
                bytes.put(block, 0, n).flip();
                validUtf8 = !decode(utf8, bytes, chars, false).isError();
                bytes.compact();
            }
        }
        bytes.flip();
        if (!ascii && validUtf8 && !decode(utf8, bytes, chars, true).isError() && !bytes.hasRemaining()) {
            return "UTF-8";
        }
        if (!ascii) {
            handler.done();
        }
        return found[0];
    }

    private static CoderResult decode(CharsetDecoder decoder, ByteBuffer bytes, CharBuffer chars, boolean end) {
        CoderResult result;
        do {
            chars.clear();
            result = decoder.decode(bytes, chars, end);
        } while (result.isOverflow());
        return result;
    }
}
