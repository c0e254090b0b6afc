package app.core;

/**
 * Told the charset name once TextDecodingHandler has found it.
 */
public interface TextListener {
    void onTextDecoded(String charset);
}
