/*
 * Immutable MessagePack extension value made of a type byte and a raw payload. writeTo emits the
 * extension header with the payload length, then the payload bytes. toJson and toString render the
 * payload as hex digits. Equality and hashing depend only on the type and the payload contents, so
 * this equals any Value that reports itself as an extension with the same type and bytes.
 */
package app.core;

import java.io.IOException;
import java.util.Arrays;

import org.msgpack.core.MessagePacker;
import app.core.ExtensionValue;
import org.msgpack.value.ImmutableExtensionValue;
import org.msgpack.value.Value;
import org.msgpack.value.ValueType;

public class PackedExtensionValue extends AbstractValue implements ImmutableExtensionValue {
    private final byte type;
    private final byte[] ext;

    /**
     * The payload array is stored as given, and getData returns that same array, so later changes
     * to it change this value's bytes, hash and equality.
     */
    public PackedExtensionValue(byte type, byte[] data) {
        this.type = type;
        this.ext = data;
    }

    @Override
    public byte getType() {
        return this.type;
    }

    @Override
    public byte[] getData() {
        return this.ext;
    }

    @Override
    public ValueType getValueType() {
        return ValueType.EXTENSION;
    }

    @Override
    public ImmutableExtensionValue O_2() {
        return this;
    }

    @Override
    public ExtensionValue asExtensionValue() {
        O_2();
        return this;
    }

    @Override
    public void writeTo(MessagePacker pk) throws IOException {
        pk.packExtensionTypeHeader(this.type, this.ext.length);
        pk.writePayload(this.ext);
    }

    @Override
    public String toJson() {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(Byte.toString(this.type)).append(",\"");
        // Each byte is converted as a signed int with no padding: 0x0A gives a, 0x7F gives 7f and
        // 0xFF gives -1.
        for (byte b : this.ext) {
            sb.append(Integer.toString(b, 16));
        }
        return sb.append("\"]").toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Value)) {
            return false;
        }
        Value v = (Value) o;
        if (!v.isExtensionValue()) {
            return false;
        }
        ExtensionValue lv = v.asExtensionValue();
        if (this.type != lv.getType() || !Arrays.equals(this.ext, lv.getData())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: type 1 with payload {2} gives (1 + 31) * 31 + 2 = 994.
        int result = this.type + 31;
        for (byte b : this.ext) {
            result = (result * 31) + b;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('(').append(Byte.toString(this.type)).append(",0x");
        for (byte b : this.ext) {
            sb.append(Integer.toString(b, 16));
        }
        return sb.append(")").toString();
    }
}
