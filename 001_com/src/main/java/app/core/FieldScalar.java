/*
 * Applies square-and-multiply with FieldMath to the value loaded by setValue, then writes the
 * result as bytes.
 */
package app.core;

import org.bouncycastle.util.a_2;

public class FieldScalar
        implements ScalarMultiplier {
    private long[] value;

    @Override
    public void multiplyScalar(long scalar, byte[] result) {
        long[] t = FieldMath.one();
        // Scalars of zero or below skip the loop and write FieldMath.one(); scalar 5 (binary 101)
        // folds in r at bit 0 and again after two squarings at bit 2.
        if (scalar > 0) {
            long[] r = a_2.h(value);
            // square-and-multiply over the bits of scalar
            do {
                if ((scalar & 1L) != 0L) {
                    FieldMath.multiply(t, r);
                }
                FieldMath.square(r, r);
                scalar >>>= 1;
            }
            while (scalar > 0);
        }
        FieldMath.toBytes(t, result);
    }

    @Override
    public void setValue(byte[] value) {
        this.value = FieldMath.fromBytes(value);
    }
}
