/*
 * Holds a byte array that is cloned on construction and on every read, so neither the caller's
 * array nor the returned one is shared with the stored copy.
 */
package app.core;

import org.bouncycastle.util.Arrays;

public class SecretBytes extends BooleanStateBase
{
    private final byte[] data;

    public SecretBytes(byte[] bytes)
    {
        super(true);
        this.data = Arrays.clone(bytes);
    }

    public byte[] getData()
    {
        return Arrays.clone(this.data);
    }
}
