/*
 * Holds key-derivation inputs: a required non-empty seed, an optional salt, and an iteration
 * count. A null salt is stored as an empty array. The constructor copies both arrays, but the
 * getters return the stored arrays themselves.
 */
package app.core;

import java.util.Arrays;

public class KdfParameters implements KeyDerivation {
    private byte[] seed;
    private byte[] salt;
    private int iterations;

    public KdfParameters(byte[] seed, byte[] salt, int iterations) {
        if ((seed == null) || (seed.length == 0)) {
            throw new IllegalArgumentException("Missing Seed for KDF");
        }
        this.seed = Arrays.copyOf(seed, seed.length);
        if (salt == null) {
            this.salt = new byte[0];
        } else {
            this.salt = Arrays.copyOf(salt, salt.length);
        }
        this.iterations = iterations;
    }


    public int getIterations() {
        return iterations;
    }


    public byte[] getSalt() {
        return salt;
    }


    public byte[] getSeed() {
        return seed;
    }
}
