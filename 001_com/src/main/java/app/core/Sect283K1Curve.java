/*
 * Defines the standard binary Koblitz curve sect283k1 on top of an abstract binary-field curve
 * base: field size 283 with terms 5, 7 and 12, a = 0, b = 1, the standard group order and cofactor
 * 4. Only coordinate system 6 is accepted, and the constructor also sets it as the default. Points
 * are created as Sect283K1Point, field elements as BinaryField283Element, and scalar
 * multiplication uses a width-tau-NAF multiplier. cloneCurve builds a fresh instance with the same
 * values.
 */
package app.core;

import java.math.BigInteger;

public class Sect283K1Curve
        extends ECCurve.AbstractF2mCurve
{
    protected Sect283K1Point infinity;

    public Sect283K1Curve()
    {
        super(283, 5, 7, 12);

        // Built once with null coordinates and returned by every getInfinity call.
        this.infinity = new Sect283K1Point(this, null, null);

        this.coefficientA = fromBigInteger(BigInteger.valueOf(0));
        this.coefficientB = fromBigInteger(BigInteger.valueOf(1));
        // Parsed as a positive number because of the signum 1.
        this.order = new BigInteger(1, org.bouncycastle.util.encoders.Hex.decode("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFE9AE2ED07577265DFF7F94451E061E163C61"));
        this.cofactor = BigInteger.valueOf(4);
        this.coordinateSystem = 6;
    }

    @Override
    public boolean supportsCoordinateSystem(int coord)
    {
        // Any other coordinate system is reported unsupported.
        switch (coord)
        {
        case 6:
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean isKoblitz()
    {
        return true;
    }

    @Override
    protected ECCurve cloneCurve()
    {
        return new Sect283K1Curve();
    }

    @Override
    protected ECMultiplier createDefaultMultiplier()
    {
        // Width-tau-NAF multiplication fits Koblitz curves, which isKoblitz reports this curve to
        // be.
        return new WTauNafMultiplier();
    }

    @Override
    protected ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, boolean withCompression)
    {
        return new Sect283K1Point(this, x, y, withCompression);
    }

    @Override
    protected ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean withCompression)
    {
        return new Sect283K1Point(this, x, y, zs, withCompression);
    }

    @Override
    public ECFieldElement fromBigInteger(BigInteger x)
    {
        // Every element of this curve is created as a BinaryField283Element.
        return new BinaryField283Element(x);
    }

    @Override
    public int getFieldSize()
    {
        return 283;
    }

    @Override
    public ECPoint getInfinity()
    {
        return infinity;
    }
}
