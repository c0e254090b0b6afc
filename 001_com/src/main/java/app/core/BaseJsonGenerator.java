/*
 * Base for a Jackson JsonGenerator that keeps the feature bit mask and, at construction, builds a
 * root path node with a duplicate-name checker attached only when strict duplicate detection is
 * enabled. Subclasses get surrogate-pair joining and a bit test against the stored mask.
 */
package app.core;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public abstract class BaseJsonGenerator extends JsonGenerator {
    protected int featureFlags;
    protected JsonPathNode duplicateDetector;

    protected BaseJsonGenerator(int features, com.fasterxml.jackson.core.d codec) {
        this.featureFlags = features;
        JsonGenerator.Feature duplicateFeature = JsonGenerator.Feature.STRICT_DUPLICATE_DETECTION;
        this.duplicateDetector = JsonPathNode.createRoot(duplicateFeature.enabledIn(features) ? DuplicateDetector.forGenerator(this) : null);
        JsonGenerator.Feature.WRITE_NUMBERS_AS_STRINGS.enabledIn(features);
    }

    /**
     * Expects caret to be a high surrogate; only the second unit is range-checked (0xDC00 to
     * 0xDFFF). Example: 0xD83D and 0xDE00 give 65536 + (61 << 10) + 512 = 0x1F600.
     */
    protected final int combineSurrogates(int caret, int wordIndex) throws IOException {
        if (wordIndex >= 56320 && wordIndex <= 57343) {
            return (65536 + ((caret - 55296) << 10)) + (wordIndex - 56320);
        }
        b("Incomplete surrogate pair: first char 0x" + Integer.toHexString(caret) + ", second 0x" + Integer.toHexString(wordIndex));
        throw null;
    }

    public JsonPathNode getDuplicateDetector() {
        return duplicateDetector;
    }

    public final boolean isEnabled(Feature flags) {
        return (flags.getMask() & this.featureFlags) != 0;
    }

    @Override // com.fasterxml.jackson.core.JsonGenerator, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
    }
}
