/*
 * Feeds byte chunks to the inherited TextDecoder and forwards each decoded string to an optional
 * listener.
 */
package app.core;

public class TextDecodingHandler extends TextDecoder {

    TextListener listener = null;

    public TextDecodingHandler() {
    }

    public TextDecodingHandler(int cacheLength) {
        super(cacheLength);
    }

    @Override
    public void onText(String text) {
        if (listener != null) {
            listener.onTextDecoded(text);
        }
    }

    public boolean feedBytes(byte[] srcData, int length, boolean endWebSocketFrame) {
        // Null arrays and chunks marked as ending a WebSocket frame are skipped and return false;
        // otherwise the result is the inherited decoded field after decode.
        if (srcData != null && !endWebSocketFrame) {
            decode(srcData, length);
            return decoded;
        }
        return false;
    }

    public void setListener(TextListener listener) {
        this.listener = listener;
    }

    /**
     * Checks only the high bit of the first len bytes; len 0 gives true, and a len beyond the
     * array throws.
     */
    public boolean isAscii(byte[] bytes, int len) {
        for (int i = 0; i < len; i += 1) {
            if ((bytes[i] & 0x80) != 0) {
                return false;
            }
        }
        return true;
    }
}
