/*
 * Base for JSON generators that keeps the IOContext it is given and hands features and codec to
 * BaseJsonGenerator. Its setter overrides store nothing and return this generator so calls can
 * still be chained.
 */
package app.core;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.io.CharTypes;
import com.fasterxml.jackson.core.io.CharacterEscapes;
import com.fasterxml.jackson.core.io.IOContext;
import com.fasterxml.jackson.core.io.SerializedString;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

public abstract class UtfJsonGenerator extends BaseJsonGenerator {
    protected final IOContext ioContext;
    /**
     * Static and final, so one array is shared by every instance of every subclass and is filled
     * once when the class loads.
     */
    protected static final int[] escapeCodes = CharTypes.d();

    public JsonGenerator setPrettyPrinter(com.fasterxml.jackson.core.f pp) {
        return this;
    }

    public JsonGenerator setCharacterEscapes(CharacterEscapes esc) {
        if (esc != null) {
            esc.getEscapeCodesForAscii();
        }
        return this;
    }

    public JsonGenerator setHighestNonEscapedChar(int charCode) {
        return this;
    }

    public UtfJsonGenerator(IOContext ioContext, int features, ObjectCodec codec) {
        super(features, codec);
        SerializedString rootValueSeparator = DefaultPrettyPrinter.DEFAULT_ROOT_VALUE_SEPARATOR;
        this.ioContext = ioContext;

        JsonGenerator.Feature.ESCAPE_NON_ASCII.enabledIn(features);
        JsonGenerator.Feature.QUOTE_FIELD_NAMES.enabledIn(features);
    }
}
