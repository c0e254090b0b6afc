/*
 * Elliptic-curve point over a prime field in Jacobian coordinates (x, y, one Z), with
 * FieldElement160 limb arrays as coordinates. twice and add run the doubling and addition formulas
 * directly on those arrays through FieldOps, reusing scratch arrays as result storage once their
 * last read is past. threeTimes and twicePlus are built from twice and add, and every result
 * carries this point's withCompression flag.
 */
package app.core;

public class EcPointWithCompression extends ECPoint.AbstractFp {
    public EcPointWithCompression(ECCurve curve, ECFieldElement x, ECFieldElement y) {
        this(curve, x, y, false);
    }

    public EcPointWithCompression(ECCurve curve, ECFieldElement x, ECFieldElement y, boolean withCompression) {
        super(curve, x, y);
        // Both coordinates null is accepted; only a mixed pair is rejected.
        if ((x == null) != (y == null)) {
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        }
        this.withCompression = withCompression;
    }

    /**
     * Used by the arithmetic below to carry a Z coordinate; it skips the null check.
     */
    EcPointWithCompression(ECCurve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean withCompression) {
        super(curve, x, y, zs);
        this.withCompression = withCompression;
    }

    @Override
    public ECPoint threeTimes() {
        // Zero y means 2P is infinity, so 3P equals P.
        if (isInfinity() || this.y.isZero()) {
            return this;
        }
        return twice().add(this);
    }

    @Override
    public ECPoint twice() {
        if (isInfinity()) {
            return this;
        }
        ECCurve curve = getCurve();
        FieldElement160 Y1 = (FieldElement160) this.y;
        if (Y1.isZero()) {
            return curve.getInfinity();
        }
        FieldElement160 X1 = (FieldElement160) this.x;
        FieldElement160 Z1 = (FieldElement160) this.zs[0];
        // t1 = Y1^2, t2 = Y1^4 and t3 = M = 3*X1^2, with no Z1 term in M.
        int[] t1 = Words160Math.newElement();
        FieldOps.square(Y1.limbs, t1);
        int[] t2 = Words160Math.newElement();
        FieldOps.square(t1, t2);
        int[] t3 = Words160Math.newElement();
        FieldOps.square(X1.limbs, t3);
        // addThree returns the carry out of the top word, which reduce folds back into the field.
        int c = Words160Math.addThree(t3, t3, t3);
        FieldOps.reduce(c, t3);
        FieldOps.multiply(t1, X1.limbs, t1);
        // A 2-bit shift makes t1 = S = 4*X1*Y1^2, and a 3-bit shift below gives t4 = 8*Y1^4.
        int c2 = LimbOps.shiftUpBits(5, t1, 2, 0);
        FieldOps.reduce(c2, t1);
        int[] t4 = Words160Math.newElement();
        FieldOps.reduce(LimbOps.shiftUpBitsInto(5, t2, 3, 0, t4), t4);
        // t2 has been read for the last time, so its array holds X3 = M^2 - 2S; t1 and t3 are
        // reused the same way for Y3 and Z3.
        FieldElement160 X3 = new FieldElement160(t2);
        FieldOps.square(t3, X3.limbs);
        FieldOps.subtract(X3.limbs, t1, X3.limbs);
        FieldOps.subtract(X3.limbs, t1, X3.limbs);
        FieldElement160 Y3 = new FieldElement160(t1);
        FieldOps.subtract(t1, X3.limbs, Y3.limbs);
        FieldOps.multiply(Y3.limbs, t3, Y3.limbs);
        FieldOps.subtract(Y3.limbs, t4, Y3.limbs);
        FieldElement160 Z3 = new FieldElement160(t3);
        // Z3 = 2*Y1*Z1, skipping the multiply when Z1 is one.
        FieldOps.timesTwo(Y1.limbs, Z3.limbs);
        if (!Z1.isOne()) {
            FieldOps.multiply(Z3.limbs, Z1.limbs, Z3.limbs);
        }
        return new EcPointWithCompression(curve, X3, Y3, new ECFieldElement[]{Z3}, this.withCompression);
    }

    @Override
    public ECPoint twicePlus(ECPoint b) {
        if (this == b) {
            return threeTimes();
        }
        if (isInfinity()) {
            return b;
        }
        if (b.isInfinity()) {
            return twice();
        }
        // Here twice() is infinity, so the sum is just b.
        if (this.y.isZero()) {
            return b;
        }
        return twice().add(b);
    }

    @Override
    public ECPoint add(ECPoint b) {
        if (isInfinity()) {
            return b;
        }
        if (b.isInfinity()) {
            return this;
        }
        if (this == b) {
            return twice();
        }
        ECCurve curve = getCurve();
        FieldElement160 X1 = (FieldElement160) this.x;
        FieldElement160 Y1 = (FieldElement160) this.y;
        FieldElement160 X2 = (FieldElement160) b.getXCoord();
        FieldElement160 Y2 = (FieldElement160) b.getYCoord();
        FieldElement160 Z1 = (FieldElement160) this.zs[0];
        FieldElement160 Z2 = (FieldElement160) b.getZCoord(0);
        // t1 is double width so it can later hold an unreduced product.
        int[] t1 = Words160Math.newWideElement();
        int[] t2 = Words160Math.newElement();
        int[] t3 = Words160Math.newElement();
        int[] t4 = Words160Math.newElement();
        boolean z1IsOne = Z1.isOne();
        int[] u2;
        int[] s2;
        // u2 = X2*Z1^2 and s2 = Y2*Z1^3; when Z1 is one, b's coordinates are used as they are.
        if (z1IsOne) {
            u2 = X2.limbs;
            s2 = Y2.limbs;
        } else {
            FieldOps.square(Z1.limbs, t3);
            FieldOps.multiply(t3, X2.limbs, t2);
            FieldOps.multiply(t3, Z1.limbs, t3);
            FieldOps.multiply(t3, Y2.limbs, t3);
            u2 = t2;
            s2 = t3;
        }
        boolean z2IsOne = Z2.isOne();
        int[] u1;
        int[] s1;
        if (z2IsOne) {
            u1 = X1.limbs;
            s1 = Y1.limbs;
        } else {
            FieldOps.square(Z2.limbs, t4);
            FieldOps.multiply(t4, X1.limbs, t1);
            FieldOps.multiply(t4, Z2.limbs, t4);
            FieldOps.multiply(t4, Y1.limbs, t4);
            u1 = t1;
            s1 = t4;
        }
        int[] h = Words160Math.newElement();
        // u2 may live in t2, so h is taken before t2 is overwritten with r.
        FieldOps.subtract(u1, u2, h);
        // t2 now holds r = s1 - s2
        FieldOps.subtract(s1, s2, t2);
        // Equal x with equal y means the points coincide, so they are doubled; equal x with
        // different y means they are inverses.
        if (Words160Math.isZero(h)) {
            if (Words160Math.isZero(t2)) {
                return twice();
            }
            return curve.getInfinity();
        }
        FieldOps.square(h, t3);
        int[] g = Words160Math.newElement();
        FieldOps.multiply(t3, h, g);
        // V = u1*h^2; u1 may live in t1, so it is read before t1 receives the wide product
        // s1*(-h^3).
        FieldOps.multiply(t3, u1, t3);
        FieldOps.negate(g, g);
        Words160Math.multiply(s1, g, t1);
        // g = 2V - h^3, so X3 = r^2 - h^3 - 2V.
        int c = Words160Math.addThree(t3, t3, g);
        FieldOps.reduce(c, g);
        FieldElement160 X3 = new FieldElement160(t4);
        FieldOps.square(t2, X3.limbs);
        FieldOps.subtract(X3.limbs, g, X3.limbs);
        FieldElement160 Y3 = new FieldElement160(g);
        FieldOps.subtract(t3, X3.limbs, Y3.limbs);
        // Y3 = r*(V - X3) - s1*h^3, combined in double width with t1 and reduced once.
        FieldOps.multiplySubtract(Y3.limbs, t2, t1);
        FieldOps.reduce(t1, Y3.limbs);
        // Z3 = h*Z1*Z2, skipping factors that are one.
        FieldElement160 Z3 = new FieldElement160(h);
        if (!z1IsOne) {
            FieldOps.multiply(Z3.limbs, Z1.limbs, Z3.limbs);
        }
        if (!z2IsOne) {
            FieldOps.multiply(Z3.limbs, Z2.limbs, Z3.limbs);
        }
        return new EcPointWithCompression(curve, X3, Y3, new ECFieldElement[]{Z3}, this.withCompression);
    }

    @Override
    protected ECPoint detach() {
        // The copy has no curve, affine coordinates and compression false.
        return new EcPointWithCompression(null, getAffineXCoord(), getAffineYCoord());
    }

    @Override
    public ECPoint negate() {
        if (isInfinity()) {
            return this;
        }
        // Only y is negated; x and the Z array are shared with this point.
        return new EcPointWithCompression(this.curve, this.x, this.y.negate(), this.zs, this.withCompression);
    }
}
