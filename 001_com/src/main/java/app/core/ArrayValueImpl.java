/*
 * Immutable array value that keeps the Value array it is given by reference and does not copy it.
 * writeTo writes a MessagePack array header and then each element, and toJson and toString build
 * bracketed, comma-separated text element by element. equals matches any array-typed Value whose
 * elements are equal and in the same order. The static initializer builds one shared empty
 * instance, which empty() returns. iterator() walks the same backing array with a read-only cursor
 * that rejects remove.
 */
package app.core;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.msgpack.core.MessagePacker;
import org.msgpack.value.ArrayValue;
import org.msgpack.value.ImmutableArrayValue;
import org.msgpack.value.Value;
import org.msgpack.value.ValueType;

public class ArrayValueImpl extends AbstractValue implements ImmutableArrayValue {
    /**
     * Cursor over the backing array; index is the next slot to return and runs from 0 up to
     * elements.length.
     */
    private static class ArrayValueIterator implements Iterator<Value> {
        private final Value[] elements;
        private int index;

        public ArrayValueIterator(Value[] elements) {
            this.elements = elements;
            this.index = 0;
        }

        @Override
        public boolean hasNext() {
            return this.index != this.elements.length;
        }

        @Override
        public Value next() {
            // Past the end it throws, as the Iterator contract requires, instead of reading
            // outside the array.
            if (this.index >= this.elements.length) {
                throw new NoSuchElementException();
            }
            // Reads the current slot and then advances the cursor, so after elements[0] is
            // returned the index is 1.
            Value[] values = this.elements;
            int i = this.index;
            this.index = i + 1;
            return values[i];
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Shared zero-length instance, so empty() never allocates.
     */
    private static final ArrayValueImpl EMPTY;
    private final Value[] elements;

    static {
        EMPTY = new ArrayValueImpl(new Value[0]);
    }

    /**
     * The array is stored as given, so a caller that later changes it also changes this value.
     */
    public ArrayValueImpl(Value[] elements) {
        this.elements = elements;
    }

    public static ImmutableArrayValue empty() {
        return EMPTY;
    }

    @Override
    public void writeTo(MessagePacker pk) throws IOException {
        // The count goes first so a reader knows how many values follow, and each element then
        // writes itself in turn.
        pk.packArrayHeader(this.elements.length);
        for (int i = 0; i < this.elements.length; i++) {
            this.elements[i].writeTo(pk);
        }
    }

    @Override
    public String toJson() {
        // Empty arrays return early because the code below writes a first element without a
        // leading comma.
        if (this.elements.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(this.elements[0].toJson());
        for (int i = 1; i < this.elements.length; i++) {
            sb.append(",");
            sb.append(this.elements[i].toJson());
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o == this) {
            return true;
        }
        if (!(o instanceof Value)) {
            return false;
        }
        Value other = (Value) o;
        // For the same class the backing arrays are compared with Arrays.equals, which calls
        // equals on each pair of elements.
        if (other instanceof ArrayValueImpl) {
            if (Arrays.equals(this.elements, ((ArrayValueImpl) other).elements)) {
                result = true;
            }
            return result;
        } else if (!other.isArrayValue()) {
            return false;
        } else {
            // Any other array-typed Value is checked for size and then compared element by element
            // through its iterator.
            ArrayValue otherArray = other.asArrayValue();
            if (size() != otherArray.size()) {
                return false;
            }
            Iterator<Value> otherElements = otherArray.iterator();
            for (int i = 0; i < this.elements.length; i++) {
                // hasNext guards against an iterator that yields fewer elements than its reported
                // size.
                if (!otherElements.hasNext() || !this.elements[i].equals(otherElements.next())) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Uses the 31-based fold that List.hashCode uses; two elements with hashes 2 and 3 give
        // (1*31+2)*31+3 = 1026.
        int hash = 1;
        for (int i = 0; i < this.elements.length; i++) {
            hash = (hash * 31) + this.elements[i].hashCode();
        }
        return hash;
    }

    private static void appendElement(StringBuilder sb, Value v) {
        // v.k() decides whether an element is rendered through toJson or through its own toString.
        if (v.k()) {
            sb.append(v.toJson());
        } else {
            sb.append(v.toString());
        }
    }

    @Override
    public String toString() {
        // Same layout as toJson, except that each element goes through appendElement.
        if (this.elements.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        appendElement(sb, this.elements[0]);
        for (int i = 1; i < this.elements.length; i++) {
            sb.append(",");
            appendElement(sb, this.elements[i]);
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public ValueType getValueType() {
        return ValueType.ARRAY;
    }

    @Override
    public int size() {
        return this.elements.length;
    }

    @Override
    public Iterator<Value> iterator() {
        return new ArrayValueIterator(this.elements);
    }

    @Override
    public ImmutableArrayValue L_2() {
        return this;
    }

    @Override
    public ArrayValue asArrayValue() {
        L_2();
        return this;
    }
}
