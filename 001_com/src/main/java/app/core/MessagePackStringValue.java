/*
 * Holds raw bytes, reports itself as a msgpack STRING, and is written as a raw-string header with
 * the byte length followed by the bytes. equals and hashCode depend on the byte contents.
 */
package app.core;

import java.io.IOException;
import java.util.Arrays;

import org.msgpack.core.MessagePacker;
import org.msgpack.value.ValueType;

public class MessagePackStringValue extends ByteStringValue implements org.msgpack.value.n {
    public MessagePackStringValue(byte[] raw) {
        super(raw);
    }

    @Override
    public ValueType m() {
        return ValueType.STRING;
    }

    @Override
    public org.msgpack.value.n S_2() {
        return this;
    }

    @Override
    public org.msgpack.value.t I() {
        this.S_2();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof org.msgpack.value.u)) {
            return false;
        } else {
            org.msgpack.value.u v = (org.msgpack.value.u) o;
            // Another u value is equal only when its G() is true. Bytes are then compared directly
            // against another MessagePackStringValue, or against I().s() for any other type.
            return !v.G() ? false : !(v instanceof MessagePackStringValue) ? Arrays.equals(this.bytes, v.I().s()) : Arrays.equals(this.bytes, ((MessagePackStringValue) v).bytes);
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public void d(MessagePacker packer) throws IOException {
        packer.packRawStringHeader(this.bytes.length);
        packer.writePayload(this.bytes);
    }
}
