/*
 * Copies another n0 through its v() and z() values and prints the first byte of b_3 as hex.
 */
package app.core;

import org.bouncycastle.asn1.n0;

public class NetscapeCertTypeExt extends n0
{
    public NetscapeCertTypeExt(
        n0  ext)
    {
        super(ext.v(), ext.z());
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        buf.append("NetscapeCertType: 0x");
        // The & 0xff mask makes a byte such as 0xA0 print as a0 rather than ffffffa0.
        buf.append(Integer.toHexString(b_3[0] & 0xff));

        return buf.toString();
    }
}
