/*
 * Builds a DER structure from a version and five byte arrays. The constructor keeps clones of the
 * arrays, so later changes to the caller's arrays don't alter it. toASN1Primitive emits SEQUENCE {
 * INTEGER 0, SEQUENCE { INTEGER version, OCTET STRING fieldPrime, curveA, curveB, basePoint }, [0]
 * EXPLICIT OCTET STRING privateValue }.
 */
package app.core;

public class EcCurveStructure
        extends org.bouncycastle.asn1.ASN1Object
{
    private final byte[] basePoint;
    private final byte[] curveA;
    private final byte[] curveB;
    private final byte[] fieldPrime;
    private final byte[] privateValue;
    private final int version;

    public EcCurveStructure(int version, byte[] fieldPrime, byte[] curveA, byte[] curveB, byte[] basePoint, byte[] privateValue)
    {
        this.version = version;
        this.fieldPrime = org.bouncycastle.util.Arrays.clone(fieldPrime);
        this.curveA = org.bouncycastle.util.Arrays.clone(curveA);
        this.curveB = org.bouncycastle.util.Arrays.clone(curveB);
        this.basePoint = org.bouncycastle.util.Arrays.clone(basePoint);
        this.privateValue = org.bouncycastle.util.Arrays.clone(privateValue);
    }

    @Override
    public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive()
    {
        org.bouncycastle.asn1.ASN1EncodableVector v1 = new org.bouncycastle.asn1.ASN1EncodableVector();

        // A constant 0 leads the outer sequence, independent of the version field.
        v1.add(new org.bouncycastle.asn1.ASN1Integer(0));

        // The nested sequence keeps the order version, fieldPrime, curveA, curveB, basePoint.
        org.bouncycastle.asn1.ASN1EncodableVector sq1 = new org.bouncycastle.asn1.ASN1EncodableVector();
        sq1.add(new org.bouncycastle.asn1.ASN1Integer(version));
        sq1.add(new org.bouncycastle.asn1.DEROctetString(fieldPrime));
        sq1.add(new org.bouncycastle.asn1.DEROctetString(curveA));
        sq1.add(new org.bouncycastle.asn1.DEROctetString(curveB));
        sq1.add(new org.bouncycastle.asn1.DEROctetString(basePoint));
        v1.add(new org.bouncycastle.asn1.DERSequence(sq1));
        // Explicit tagging wraps the octet string inside a context-specific [0] tag instead of
        // replacing its own tag.
        v1.add(new org.bouncycastle.asn1.DERTaggedObject(true, 0, new org.bouncycastle.asn1.DEROctetString(privateValue)));

        return new org.bouncycastle.asn1.DERSequence(v1);
    }
}
