/*
 * Holds a private key's coefficient arrays together with vinegar, total and oil counts, and
 * compares and hashes keys by all of them. The arrays are stored and returned as given, without
 * copies, so callers share them with the key.
 */
package app.core;

import org.bouncycastle.util.Arrays;

public class RainbowPrivateKey {
    private int vinegarCount;
    private int totalCount;
    private int oilCount;
    private short[][][] quadCoeffsA;
    private short[][][] quadCoeffsB;
    private short[][] linearCoeffs;
    private short[] constants;

    public RainbowPrivateKey(byte vinegarVarCount, byte totalVarCount,
                             short[][][] quadCoeffsA, short[][][] quadCoeffsB,
                             short[][] linearCoeffs, short[] constants) {

        // The & 0xff mask reads each byte as 0 to 255, so byte 0x90 gives 144 and not -112.
        // oilCount is total minus vinegar, for example 10 - 5 = 5, and it turns negative if
        // vinegar exceeds total.
        this.vinegarCount = vinegarVarCount & 0xff;
        this.totalCount = totalVarCount & 0xff;
        this.oilCount = this.totalCount - this.vinegarCount;
        this.quadCoeffsA = quadCoeffsA;
        this.quadCoeffsB = quadCoeffsB;
        this.linearCoeffs = linearCoeffs;
        this.constants = constants;
    }

    public short[][][] getQuadCoeffsA() {
        return quadCoeffsA;
    }

    public short[][][] getQuadCoeffsB() {
        return quadCoeffsB;
    }

    public short[] getConstants() {
        return constants;
    }

    public short[][] getLinearCoeffs() {
        return linearCoeffs;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof RainbowPrivateKey)) {
            return false;
        }
        RainbowPrivateKey privateKey = (RainbowPrivateKey) obj;
        // Equality covers all three counts and each coefficient array through RainbowUtil.equals.
        return vinegarCount == privateKey.getVinegarCount()
                && totalCount == privateKey.getTotalCount()
                && oilCount == privateKey.getOilCount()
                && RainbowUtil.equals(this.quadCoeffsA, privateKey.getQuadCoeffsA())
                && RainbowUtil.equals(this.quadCoeffsB, privateKey.getQuadCoeffsB())
                && RainbowUtil.equals(this.linearCoeffs, privateKey.getLinearCoeffs())
                && RainbowUtil.equals(this.constants, privateKey.getConstants());
    }

    public int getOilCount() {
        return oilCount;
    }

    public int getVinegarCount() {
        return vinegarCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int hashCode() {
        // Folds the counts and array contents together with multiplier 37; counts 5, 10, 5 give
        // ((5*37+10)*37+5) = 7220 before the arrays are mixed in.
        int hash = vinegarCount;
        hash = hash * 37 + totalCount;
        hash = hash * 37 + oilCount;
        hash = hash * 37 + Arrays.hashCode(quadCoeffsA);
        hash = hash * 37 + Arrays.hashCode(quadCoeffsB);
        hash = hash * 37 + Arrays.hashCode(linearCoeffs);
        hash = hash * 37 + Arrays.hashCode(constants);
        return hash;
    }
}
