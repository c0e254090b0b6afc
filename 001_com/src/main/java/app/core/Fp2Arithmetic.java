/*
 * Both methods build the 24-word result in dst in the same order: the low halves' product goes in
 * from word 0 and the high halves' product from word 12, these are folded into each other with
 * their carries, then the product of the halves' differences is added or subtracted at word 6, and
 * the remaining carry is pushed in from word 18.
 */
package app.core;

/**
 * Multiplication and squaring of 12-word numbers built from two 6-word halves.
 */
public abstract class Fp2Arithmetic {

    public static void multiply(final int[] a, final int[] b, int[] dst) {
        FieldMath.mul(a, b, dst);
        FieldMath.mulAt(a, 6, b, 6, dst, 12);

        int cross = FieldMath.addToEachOther(dst, 6, dst, 12);
        int carry = cross + FieldMath.addTo(dst, 18, dst, 12, FieldMath.addTo(dst, 0, dst, 6, 0) + cross);

        int[] adds = FieldMath.create();
        int[] addb = FieldMath.create();

        // the differences of the halves decide whether the middle product is added or subtracted
        boolean q = FieldMath.diff(a, 6, a, 0, adds, 0)
                != FieldMath.diff(b, 6, b, 0, addb, 0);

        int[] negm = FieldMath.createExt();
        FieldMath.mul(adds, addb, negm);

        if (q) {
            carry += LimbOps.addTo(12, negm, 0, dst, 6);
        } else {
            carry += LimbOps.subFrom(12, negm, 0, dst, 6);
        }

        LimbOps.addWordAt(24, carry, dst, 18);
    }

    public static void square(final int[] a, int[] dst) {
        FieldMath.square(a, dst);
        FieldMath.squareAt(a, 6, dst, 12);

        int cross = FieldMath.addToEachOther(dst, 6, dst, 12);
        int carry = cross + FieldMath.addTo(dst, 18, dst, 12, FieldMath.addTo(dst, 0, dst, 6, 0) + cross);

        int[] adds = FieldMath.create();
        FieldMath.diff(a, 6, a, 0, adds, 0);

        int[] negm = FieldMath.createExt();
        FieldMath.square(adds, negm);

        // Squaring uses the same difference on both sides, so the two signs always match and the
        // middle term always takes the subtract branch that multiply takes when q is false.
        carry += LimbOps.subFrom(12, negm, 0, dst, 6);

        LimbOps.addWordAt(24, carry, dst, 18);
    }
}
