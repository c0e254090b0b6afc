/*
 * Holds elliptic-curve domain data as an ECCurve plus an optional seed, tagged as prime-field or
 * characteristic-two. One constructor classifies an existing curve through CurveTypes. The other
 * rebuilds a curve from a field id, order, cofactor and coefficient list. Both constructors throw
 * on any other curve type, so c() always finds curveType set to one of the two. It then appends
 * the A and B encodings, followed by the seed when one is present.
 */
package app.core;

import java.math.BigInteger;

import org.bouncycastle.asn1.b1;
import org.bouncycastle.asn1.f;
import org.bouncycastle.asn1.j;
import org.bouncycastle.asn1.l;
import org.bouncycastle.asn1.m;
import org.bouncycastle.asn1.n;
import org.bouncycastle.asn1.n0;
import org.bouncycastle.asn1.q;
import org.bouncycastle.asn1.r;

public class ECDomainParams
  extends l
  implements EcOids
{
  private ECCurve curve;
  private byte[] seed;
  private m curveType = null;
  
  public ECDomainParams(ECCurve curve, byte[] seed)
  {
    this.curve = curve;
    this.seed = seed;
    initCurveType();
  }
  
  public ECDomainParams(AlgorithmParams fieldId, BigInteger order, BigInteger cofactor, r coefficients)
  {
    this.curveType = fieldId.getAlgorithmId();
    if (this.curveType.equals(primeFieldType))
    {
      BigInteger prime = ((j)fieldId.getParameters()).y();
      // Signum 1 reads the bytes as an unsigned magnitude, so a single byte 0xFF gives 255 rather
      // than -1.
      BigInteger a = new BigInteger(1, n.t(coefficients.y(0)).v());
      BigInteger b = new BigInteger(1, n.t(coefficients.y(1)).v());
      this.curve = new ECCurve.PrimeFieldCurve(prime, a, b, order, cofactor);
    }
    else if (this.curveType.equals(characteristicTwoFieldType))
    {
      r parameters = r.t(fieldId.getParameters());
      // The field parameters hold the degree at index 0, the basis type at index 1 and the
      // reduction terms at index 2.
      int degree = ((j)parameters.y(0)).y().intValue();
      m basisType = (m)parameters.y(1);
      int k1 = 0;
      int k3 = 0;
      int k2;
      if (basisType.equals(trinomialBasis))
      {
        // A trinomial basis carries one term, so k2 and k3 stay 0.
        k1 = j.t(parameters.y(2)).y().intValue();
        k2 = 0;
        k3 = 0;
      }
      else if (basisType.equals(characteristicTwoCurves))
      {
        // The other accepted basis nests three terms at index 2, read in order as k1, k2, k3.
        r pentanomial = r.t(parameters.y(2));
        k1 = j.t(pentanomial.y(0)).y().intValue();
        k2 = j.t(pentanomial.y(1)).y().intValue();
        k3 = j.t(pentanomial.y(2)).y().intValue();
      }
      else
      {
        throw new IllegalArgumentException("This type of EC basis is not implemented");
      }
      BigInteger a = new BigInteger(1, n.t(coefficients.y(0)).v());
      BigInteger b = new BigInteger(1, n.t(coefficients.y(1)).v());
      this.curve = new ECCurve.BinaryFieldCurve(degree, k1, k2, k3, a, b, order, cofactor);
    }
    else
    {
      throw new IllegalArgumentException("This type of ECCurve is not implemented");
    }
    // A third coefficient element, when present, is taken as the seed.
    if (coefficients.size() == 3) {
      this.seed = ((n0)coefficients.y(2)).v();
    }
  }
  
  private void initCurveType()
  {
    if (CurveTypes.isPrimeFieldCurve(this.curve)) {
      this.curveType = primeFieldType;
    } else if (CurveTypes.isBinaryFieldCurve(this.curve)) {
      this.curveType = characteristicTwoFieldType;
    } else {
      throw new IllegalArgumentException("This type of ECCurve is not implemented");
    }
  }
  
  @Override
  public q c()
  {
    f vector = new f();
    if (this.curveType.equals(primeFieldType))
    {
      FieldElementEncoding encoding = new FieldElementEncoding(this.curve.getA());
      vector.a(encoding.c());
      encoding = new FieldElementEncoding(this.curve.getB());
      vector.a(encoding.c());
    }
    else if (this.curveType.equals(characteristicTwoFieldType))
    {
      FieldElementEncoding encodingA = new FieldElementEncoding(this.curve.getA());
      vector.a(encodingA.c());
      FieldElementEncoding encodingB = new FieldElementEncoding(this.curve.getB());
      vector.a(encodingB.c());
    }
    // A null seed leaves the output with just the two curve coefficients.
    if (this.seed != null) {
      vector.a(new n0(this.seed));
    }
    return new b1(vector);
  }
  
  public ECCurve getCurve()
  {
    return this.curve;
  }
  
  public byte[] getSeed()
  {
    return this.seed;
  }
}
