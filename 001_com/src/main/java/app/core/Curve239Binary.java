/*
 * An elliptic curve with field size 239, whose elements come from Curve239FieldElement and whose
 * points are PrimeCurvePoint2 objects. The constructor fixes b_3 = 0 and c = 1, the group order
 * from a hex constant, a cofactor of 4, and lambda-projective coordinates, which is the only
 * coordinate system B accepts. Point multiplication defaults to CurveMultiplier, and cloneCurve
 * builds a fresh instance with the same constants.
 */
package app.core;

import java.math.BigInteger;

public class Curve239Binary
    extends ECCurve.AbstractF2mCurve
{
    /**
     * The point at infinity, with null coordinates, returned by every call to getInfinity on this
     * curve.
     */
    protected PrimeCurvePoint2 infinity = new PrimeCurvePoint2(this, null, null);

    public Curve239Binary()
    {
        super(239, 158, 0, 0);

        this.b_3 = fromBigInteger(BigInteger.valueOf(0));
        this.c = fromBigInteger(BigInteger.valueOf(1));
        this.order = new BigInteger(1, org.bouncycastle.util.encoders.Hex.decode("2000000000000000000000000000005A79FEC67CB6E91F1C1DA800E478A5"));
        this.cofactor = BigInteger.valueOf(4);
        this.coord = ECCurve.COORD_LAMBDA_PROJECTIVE;
    }

    protected ECCurve cloneCurve()
    {
        return new Curve239Binary();
    }

    public boolean B(int coord)
    {
        return coord == ECCurve.COORD_LAMBDA_PROJECTIVE;
    }

    public boolean F() {
        return true;
    }

    protected ECMultiplier createDefaultMultiplier()
    {
        return new CurveMultiplier();
    }

    protected ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, boolean compressed)
    {
        return new PrimeCurvePoint2(this, x, y, compressed);
    }

    protected ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean compressed)
    {
        return new PrimeCurvePoint2(this, x, y, zs, compressed);
    }

    public ECFieldElement fromBigInteger(BigInteger bigInteger)
    {
        return new Curve239FieldElement(bigInteger);
    }

    public int getFieldSize()
    {
        return 239;
    }

    public ECPoint getInfinity()
    {
        return infinity;
    }
}
