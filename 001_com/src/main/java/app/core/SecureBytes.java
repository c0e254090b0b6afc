/*
 * Keeps a private copy of the given bytes; getData hands out a fresh copy each call.
 */
package app.core;

public class SecureBytes extends BooleanStateBase {

    private final byte[] data;

    public SecureBytes(byte[] data) {
        super(false);
        this.data = org.bouncycastle.util.Arrays.clone(data);
    }

    public byte[] getData() {
        return org.bouncycastle.util.Arrays.clone(this.data);
    }
}
