/*
 * Represents an RSA public key as an ASN.1 sequence of two INTEGERs, modulus first and exponent
 * second, using Bouncy Castle types. getInstance turns an existing instance, or any value that
 * ASN1Sequence.getInstance accepts, into this type. toASN1Primitive writes the same two integers
 * back out as a DER sequence.
 */
package app.core;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class RsaPublicKeyData extends ASN1Object {
  private BigInteger modulus;
  private BigInteger exponent;

  public RsaPublicKeyData(BigInteger modulus, BigInteger exponent) {
    this.modulus = modulus;
    this.exponent = exponent;
  }

  /**
   * A sequence of any other length throws. The first element is read as the modulus and the second
   * as the exponent.
   */
  private RsaPublicKeyData(ASN1Sequence sequence) {
    if (sequence.size() != 2) {
      throw new IllegalArgumentException("Bad sequence size: " + sequence.size());
    } else {
      Enumeration elements = sequence.getObjects();
      this.modulus = ASN1Integer.getInstance(elements.nextElement()).getValue();
      this.exponent = ASN1Integer.getInstance(elements.nextElement()).getValue();
    }
  }

  /**
   * An object that is already of this type is returned as it is, and null input returns null.
   */
  public static RsaPublicKeyData getInstance(Object obj) {
    RsaPublicKeyData result = null;
    if (obj instanceof RsaPublicKeyData) {
      result = (RsaPublicKeyData) obj;
    } else if (obj != null) {
      result = new RsaPublicKeyData(ASN1Sequence.getInstance(obj));
    }

    return result;
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    ASN1EncodableVector vector = new ASN1EncodableVector();
    vector.add(new ASN1Integer(this.getModulus()));
    vector.add(new ASN1Integer(getExponent()));
    // DERSequence encodes the values in the order they were added above, so the modulus is written
    // first.
    return new DERSequence(vector);
  }

  public BigInteger getModulus() {
    return this.modulus;
  }

  public BigInteger getExponent() {
    return this.exponent;
  }
}
