package app.core;

import com.fasterxml.jackson.core.JsonStreamContext;

/**
 * {@link JsonStreamContext} that keeps its parent context and the current field name.
 */
public class JsonPathNode
        extends JsonStreamContext {
    /**
     * Parent context for this context; null for root context.
     */
    protected final JsonPathNode parent;

    /**
     * Name of the current field; only used
     * for OBJECT contexts
     */
    protected String currentName;

    /**
     * The dups argument is not kept. _index starts at -1, meaning no array element has been
     * entered yet.
     */
    protected JsonPathNode(int type, JsonPathNode parent, DuplicateDetector dups) {
        _type = type;
        this.parent = parent;
        _index = -1;
    }

    public static JsonPathNode createRoot(DuplicateDetector dups) {
        return new JsonPathNode(TYPE_ROOT, null, dups);
    }

    /**
     * Writes one path step: {"name"} for an object, {?} before any field name is set, [index] for
     * an array, and / for the root.
     */
    protected void appendDesc(StringBuilder sb) {
        if (_type == TYPE_OBJECT) {
            sb.append('{');
            if (currentName != null) {
                sb.append('"');
                sb.append(currentName);
                sb.append('"');
            } else {
                sb.append('?');
            }
            sb.append('}');
        } else if (_type == TYPE_ARRAY) {
            sb.append('[');
            sb.append(getCurrentIndex());
            sb.append(']');
        } else {
            sb.append("/");
        }
    }

    public JsonPathNode parentContext() {
        return parent;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        appendDesc(sb);
        return sb.toString();
    }
}
