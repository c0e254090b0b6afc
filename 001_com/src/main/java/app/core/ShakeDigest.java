/*
 * Provides the SHAKE extendable-output digest on top of SpongeDigest, accepting only the 128 and
 * 256 strengths. Output is produced by squeeze, which adds the SHAKE padding once before the first
 * squeeze, and the fixed-length b and the variable-length c both route through it.
 */
package app.core;

/**
 * Implementation of SHAKE
 */
public class ShakeDigest
    extends SpongeDigest
    implements org.bouncycastle.crypto.m
{
    /**
     * Any size other than 128 or 256 is rejected here, before the superclass constructor runs.
     */
    private static int checkBitLength(int bitLength)
    {
        switch (bitLength)
        {
        case 128:
        case 256:
            return bitLength;
        default:
            throw new IllegalArgumentException("'bitLength' " + bitLength + " not supported for SHAKE");
        }
    }

    public ShakeDigest(int bitLength)
    {
        super(checkBitLength(bitLength));
    }

    /**
     * Uses the default output length from i(), then delegates to c.
     */
    @Override
    public int b(byte[] out, int outOff)
    {
        int outLen = i();

        c(out, outOff, outLen);
        return outLen;
    }

    @Override
    public int c(byte[] out, int outOff, int outLen)
    {
        this.squeeze(out, outOff, outLen);

        d();

        return outLen;
    }

    @Override
    public String f()
    {
        // The name comes from the stored strength, for example "SHAKE256".
        return "SHAKE" + bitLength;
    }

    public int squeeze(byte[] output, int outOff, final int outLen)
    {
        // Append the SHAKE padding bits before the first squeeze
        if (!squeezing)
        {
            absorbBits(0x0F, 4);
        }

        // The byte count is widened to long before the multiplication by 8, so 300,000,000 bytes
        // becomes 2,400,000,000 bits with no int overflow.
        squeezeBits(output, outOff, (long)outLen * 8);

        return outLen;
    }
}
