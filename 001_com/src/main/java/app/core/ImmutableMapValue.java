/*
 * Holds a msgpack map as one flat array of alternating keys and values, [k0, v0, k1, v1, ...], and
 * every operation works over that array in place. d writes a map header with the pair count, then
 * each element. e and toString build brace-delimited text pair by pair. H, equals and hashCode see
 * the pairs through a read-only java.util.Map view built from the nested EntryMap, EntrySet and
 * EntryIterator classes; R_2 and p return the object itself.
 */
package app.core;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.msgpack.core.MessagePacker;
import org.msgpack.value.ValueType;

public class ImmutableMapValue extends ImmutableValueBase implements org.msgpack.value.l {
    /**
     * An even length is assumed throughout: the code reads elements[i + 1] for each even i and
     * counts pairs as length / 2.
     */
    private final org.msgpack.value.u[] elements;
    private static final ImmutableMapValue EMPTY = new ImmutableMapValue(new org.msgpack.value.u[0]);

    public static org.msgpack.value.l empty() {
        return EMPTY;
    }

    /**
     * Keeps the given array reference, so later writes to the caller's array show through this
     * value.
     */
    public ImmutableMapValue(org.msgpack.value.u[] elements) {
        this.elements = elements;
    }

    @Override
    public Map<org.msgpack.value.u, org.msgpack.value.u> H() {
        return new EntryMap(this.elements);
    }

    @Override
    public void d(MessagePacker packer) throws IOException {
        // The header counts pairs, e.g. 6 elements give 3, while the loop writes all 6 elements in
        // key, value order.
        packer.packMapHeader(this.elements.length / 2);

        for(int i = 0; i < this.elements.length; ++i) {
            this.elements[i].d(packer);
        }

    }

    @Override
    public String e() {
        if (this.elements.length == 0) {
            return "{}";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            // The first pair is written before the loop so commas fall only between pairs; keys go
            // through appendKey while values use their own e() text.
            appendKey(builder, this.elements[0]);
            builder.append(":");
            builder.append(this.elements[1].e());

            for(int i = 2; i < this.elements.length; i += 2) {
                builder.append(",");
                appendKey(builder, this.elements[i]);
                builder.append(":");
                builder.append(this.elements[i + 1].e());
            }

            builder.append("}");
            return builder.toString();
        }
    }

    private static void appendKey(StringBuilder builder, org.msgpack.value.u key) {
        // A key for which k() holds is written in its e() form; any other key is quoted as a JSON
        // string of its toString() text.
        if (key.k()) {
            builder.append(key.e());
        } else {
            JsonStrings.appendJsonString(builder, key.toString());
        }

    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof org.msgpack.value.u)) {
            return false;
        } else {
            org.msgpack.value.u other = (org.msgpack.value.u) object;
            // Only values whose z() holds can match; the comparison then goes entry by entry
            // through both map views, so pair order does not matter.
            if (!other.z()) {
                return false;
            } else {
                org.msgpack.value.q otherMap = other.p();
                return this.H().equals(otherMap.H());
            }
        }
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Sums key hash XOR value hash for each pair, the formula java.util.Map uses, so the
        // result equals H().hashCode(); an empty map hashes to 0.
        for(int i = 0; i < this.elements.length; i += 2) {
            hash += this.elements[i].hashCode() ^ this.elements[i + 1].hashCode();
        }
        return hash;
    }

    @Override
    public ValueType m() {
        return ValueType.MAP;
    }

    @Override
    public org.msgpack.value.l R_2() {
        return this;
    }

    private static void appendValue(StringBuilder builder, org.msgpack.value.u value) {
        // Unlike appendKey, a value for which k() is false is appended with its toString() text,
        // without quoting.
        if (value.k()) {
            builder.append(value.e());
        } else {
            builder.append(value.toString());
        }

    }

    @Override
    public org.msgpack.value.q p() {
        return this.R_2();
    }

    @Override
    public String toString() {
        if (this.elements.length == 0) {
            return "{}";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            appendValue(builder, this.elements[0]);
            builder.append(":");
            appendValue(builder, this.elements[1]);

            for(int i = 2; i < this.elements.length; i += 2) {
                builder.append(",");
                appendValue(builder, this.elements[i]);
                builder.append(":");
                appendValue(builder, this.elements[i + 1]);
            }

            builder.append("}");
            return builder.toString();
        }
    }

    private static class EntrySet extends AbstractSet<Map.Entry<org.msgpack.value.u, org.msgpack.value.u>> {
        private final org.msgpack.value.u[] elements;

        EntrySet(org.msgpack.value.u[] elements) {
            this.elements = elements;
        }

        @Override
        public Iterator<Map.Entry<org.msgpack.value.u, org.msgpack.value.u>> iterator() {
            return new EntryIterator(this.elements);
        }

        @Override
        public int size() {
            return this.elements.length / 2;
        }
    }

    /**
     * AbstractMap derives get, containsKey and the rest from entrySet, so each lookup scans the
     * pairs linearly.
     */
    private static class EntryMap extends AbstractMap<org.msgpack.value.u, org.msgpack.value.u> {
        private final org.msgpack.value.u[] elements;

        public EntryMap(org.msgpack.value.u[] elements) {
            this.elements = elements;
        }

        @Override
        public Set<Map.Entry<org.msgpack.value.u, org.msgpack.value.u>> entrySet() {
            return new EntrySet(this.elements);
        }
    }

    private static class EntryIterator implements Iterator<Map.Entry<org.msgpack.value.u, org.msgpack.value.u>> {
        private final org.msgpack.value.u[] elements;
        private int index;

        EntryIterator(org.msgpack.value.u[] elements) {
            this.elements = elements;
            this.index = 0;
        }

        @Override
        public Map.Entry<org.msgpack.value.u, org.msgpack.value.u> next() {
            // index always sits on a key slot and moves by two, so [k0, v0, k1, v1] yields two
            // entries before hasNext turns false.
            if (this.index >= this.elements.length) {
                throw new NoSuchElementException();
            } else {
                org.msgpack.value.u key = this.elements[this.index];
                org.msgpack.value.u value = this.elements[this.index + 1];
                AbstractMap.SimpleImmutableEntry<org.msgpack.value.u, org.msgpack.value.u> entry =
                        new AbstractMap.SimpleImmutableEntry<>(key, value);
                this.index += 2;
                return entry;
            }
        }

        @Override
        public boolean hasNext() {
            return this.index < this.elements.length;
        }

        @Override
        public void remove() {
            // The view is read-only, so removal is refused.
            throw new UnsupportedOperationException();
        }
    }
}
