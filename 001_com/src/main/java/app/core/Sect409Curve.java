/*
 * Models one fixed binary-field elliptic curve of field size 409. The constructor loads
 * coefficient A, coefficient B, the order and the cofactor from constants. The factory overrides
 * make the points and field elements this curve creates use the Sect409Point and
 * Sect409FieldElement types.
 */
package app.core;

import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

public class Sect409Curve extends ECCurve.AbstractF2mCurve {
    /**
     * A single point with null coordinates stands for infinity, and getInfinity returns this same
     * instance on every call rather than a new one.
     */
    protected Sect409Point infinityPoint = new Sect409Point(this, null, null);

    public Sect409Curve() {
        super(409, 87, 0, 0);

        this.coefficientA = fromBigInteger(BigInteger.valueOf(1));
        // The signum of 1 makes the decoded big-endian bytes read as a non-negative value, so a
        // leading high bit cannot turn the coefficient negative.
        this.coefficientB = fromBigInteger(new BigInteger(1, Hex
                .decode("0021A5C2C8EE9FEB5C4B9A753B7B476B7FD6422EF1F3DD674761FA99D6AC27C8A9A197B272822F6CD57A55AA4F50AE317B13545F")));
        this.order = new BigInteger(1, Hex
                .decode("010000000000000000000000000000000000000000000000000001E2AAD6A612F33307BE5FA47C3C9E052F838164CD37D9A21173"));
        this.cofactor = BigInteger.valueOf(2);
        this.coordinateSystem = 6;
    }

    @Override
    public boolean supportsCoordinateSystem(int coord) {
        // Only the coordinate system chosen in the constructor is accepted.
        return coord == 6;
    }

    @Override
    public boolean isKoblitz() {
        return false;
    }

    @Override
    protected ECCurve cloneCurve() {
        // The clone is rebuilt from the same constants, so it gets its own infinity point rather
        // than sharing this one.
        return new Sect409Curve();
    }

    @Override
    protected ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, boolean withCompression) {
        return new Sect409Point(this, x, y, withCompression);
    }

    @Override
    protected ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean withCompression) {
        return new Sect409Point(this, x, y, zs, withCompression);
    }

    @Override
    public ECFieldElement fromBigInteger(BigInteger x) {
        return new Sect409FieldElement(x);
    }

    @Override
    public int getFieldSize() {
        return 409;
    }

    @Override
    public ECPoint getInfinity() {
        return this.infinityPoint;
    }
}
