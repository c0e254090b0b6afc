/*
 * Defines a binary-field curve of field size 571 on the ECCurve framework. The constructor sets a
 * to 0, b to 1, the group order and a cofactor of 4, and points and field elements are made as
 * Sect571R1Point and Sect571FieldElement.
 */
package app.core;

import java.math.BigInteger;

public class Sect571R1Curve extends ECCurve.AbstractF2mCurve {
    protected Sect571R1Point infinity;

    public Sect571R1Curve() {
      super(571, 2, 5, 10);
      // The point at infinity is built first, with null coordinates, and every getInfinity call
      // returns this one object.
      this.infinity = new Sect571R1Point(this, null, null);
      this.a = fromBigInteger(BigInteger.valueOf(0L));
      this.b = fromBigInteger(BigInteger.valueOf(1L));
      this.order = new BigInteger(1, org.bouncycastle.util.encoders.Hex.decode("020000000000000000000000000000000000000000000000000000000000000000000000131850E1F19A63E4B391A8DB917F4138B630D84BE5D639381E91DEB45CFE778F637C1001"));
      this.cofactor = BigInteger.valueOf(4L);
      // Coordinate system 6 is the only one that isCoordinateSystemSupported accepts.
      this.coord = 6;
    }

  @Override
  public boolean isCoordinateSystemSupported(int coord)
  {

    return coord == 6;
  }

  @Override
  public boolean isBinaryField() {
    return true;
  }

  /**
   * A fresh instance serves as the clone because the constructor sets every parameter itself.
   */
  @Override
  protected ECCurve cloneCurve() {
    return new Sect571R1Curve();
  }

  @Override
  protected ECMultiplier createMultiplier() {
    return new DefaultMultiplier();
  }

  @Override
  protected ECPoint createPoint(ECFieldElement x, ECFieldElement y, boolean withCompression) {
    return new Sect571R1Point(this, x, y, withCompression);
  }

  @Override
  protected ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean withCompression) {
    return new Sect571R1Point(this, x, y, zs, withCompression);
  }

  @Override
  public ECFieldElement fromBigInteger(BigInteger x) {
    return new Sect571FieldElement(x);
  }

  @Override
  public int getFieldSize() {
    return 571;
  }

  @Override
  public ECPoint getInfinity() {
    return this.infinity;
  }

  }
