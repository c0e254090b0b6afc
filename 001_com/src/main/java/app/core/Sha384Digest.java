package app.core;

import org.bouncycastle.util.Memoable;
import org.bouncycastle.util.Pack;

/**
 * SHA-384: the 64-bit SHA-2 compression from the base class with its own initial values and output
 * cut to six words.
 */
public class Sha384Digest
        extends LongDigestBase
{

    public Sha384Digest()
    {
    }

    /**
     * Copy constructor.  This will copy the state of the provided message
     * digest.
     */
    public Sha384Digest(Sha384Digest t)
    {
        super(t);
    }

    /**
     * Writes 48 bytes at outOff, so out needs at least outOff + 48 bytes. H7 and H8 are dropped.
     * The digest is reset afterward, ready for a new message.
     */
    public int doFinal(byte[] out, int outOff)
    {
        finish();

        Pack.longToBigEndian(H1, out, outOff);
        Pack.longToBigEndian(H2, out, outOff + 8);
        Pack.longToBigEndian(H3, out, outOff + 16);
        Pack.longToBigEndian(H4, out, outOff + 24);
        Pack.longToBigEndian(H5, out, outOff + 32);
        Pack.longToBigEndian(H6, out, outOff + 40);

        reset();

        return 48;
    }

    /**
     * reset the chaining variables to the IV values.
     */
    public void reset()
    {
        // The base reset clears the buffers and counters first; the eight chaining words are then
        // set to the SHA-384 values.
        super.reset();

        /* SHA-384 initial hash value
         * The first 64 bits of the fractional parts of the
         * square roots of the ninth through sixteenth prime
         * numbers
         */
        H1 = 0xcbbb9d5dc1059ed8L;
        H2 = 0x629a292a367cd507L;
        H3 = 0x9159015a3070dd17L;
        H4 = 0x152fecd8f70e5939L;
        H5 = 0x67332667ffc00b31L;
        H6 = 0x8eb44a8768581511L;
        H7 = 0xdb0c2e0d64f98fa7L;
        H8 = 0x47b5481dbefa4fa4L;
    }

    public String getAlgorithmName()
    {
        return "SHA-384";
    }

    public Memoable copy()
    {
        return new Sha384Digest(this);
    }

    /**
     * Throws ClassCastException unless t is a Sha384Digest.
     */
    public void reset(Memoable t)
    {
        super.copyIn((Sha384Digest)t);
    }

    public int getDigestSize()
    {
        return 6 * 8; // 48 BYTE, 384 BIT
    }
}
