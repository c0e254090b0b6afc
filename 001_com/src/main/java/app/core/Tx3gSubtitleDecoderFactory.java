/*
 * Accepts only the tx3g MIME type and turns each sample's bytes into a single subtitle cue,
 * decoded with the platform default charset.
 */
package app.core;

/**
 * Decodes tx3g subtitle samples.
 */
public final class Tx3gSubtitleDecoderFactory implements ParserFactory {

    @Override
    public boolean supportsMimeType(String mimeType) {
        return "application/x-quicktime-tx3g".equals(mimeType);
    }

    @Override
    public ParseResult parse(byte[] bytes, int offset, int length) {
        return new SingleSegmentIndex(new SubtitleCue(new String(bytes, offset, length)));
    }

}
