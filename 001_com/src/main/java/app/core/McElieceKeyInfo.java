/*
 * ASN.1 structure that writes a key as a DER SEQUENCE of two integers, three octet strings and an
 * AlgorithmIdentifier, and parses that sequence back. The public constructor takes decoded objects
 * and keeps only their encoded bytes, and the getters rebuild new objects from those bytes on each
 * call. The element order in toASN1Primitive must match the indices the private constructor reads,
 * or round-trips break.
 */
package app.core;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class McElieceKeyInfo
        extends ASN1Object
{
    private int rank;
    private int errorCapacity;
    private byte[] goppaBytes;
    private byte[] permutationBytes;
    private byte[] syndromeBytes;
    private AlgorithmIdentifier algorithmId;

    public McElieceKeyInfo(int mtEncoded, int tEncoded, GF2mField goppaPoly, GF2mPolynomial permutation, Permutation matrixStdForm, AlgorithmIdentifier algorithmId)
    {
        super();

        this.rank = mtEncoded;
        this.errorCapacity = tEncoded;
        this.goppaBytes = goppaPoly.getEncoded();
        this.permutationBytes = permutation.getEncoded();
        this.syndromeBytes = matrixStdForm.getEncoded();
        this.algorithmId = algorithmId;
    }

    /**
     * Reads elements 0 to 5 by position. A shorter sequence or a different element type throws,
     * and intValue() keeps only the low 32 bits of a larger integer.
     */
    private McElieceKeyInfo(ASN1Sequence asn1Seq)
    {
        this.rank = ((ASN1Integer)asn1Seq.getObjectAt(0)).getValue().intValue();
        this.errorCapacity = ((ASN1Integer)asn1Seq.getObjectAt(1)).getValue().intValue();
        this.goppaBytes = ((ASN1OctetString)asn1Seq.getObjectAt(2)).getOctets();
        this.permutationBytes = ((ASN1OctetString)asn1Seq.getObjectAt(3)).getOctets();
        this.syndromeBytes = ((ASN1OctetString)asn1Seq.getObjectAt(4)).getOctets();
        this.algorithmId = AlgorithmIdentifier.getInstance(asn1Seq.getObjectAt(5));
    }

    /**
     * Returns an existing instance unchanged, parses anything else through
     * ASN1Sequence.getInstance, and maps null to null.
     */
    public static McElieceKeyInfo getInstance(Object obj)
    {
        if (obj instanceof McElieceKeyInfo)
        {
            return (McElieceKeyInfo)obj;
        }
        else if (obj != null)
        {
            return new McElieceKeyInfo(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(new ASN1Integer(rank));
        v.add(new ASN1Integer(errorCapacity));
        v.add(new DEROctetString(goppaBytes));
        v.add(new DEROctetString(permutationBytes));
        v.add(new DEROctetString(syndromeBytes));
        v.add(algorithmId);

        return new DERSequence(v);
    }

    public AlgorithmIdentifier getAlgorithmId()
    {
        return algorithmId;
    }

    public GF2mField getGoppaPoly()
    {
        return new GF2mField(this.goppaBytes);
    }

    /**
     * Passes a freshly rebuilt GF2mField from getGoppaPoly to the GF2mPolynomial constructor,
     * together with permutationBytes.
     */
    public GF2mPolynomial getPermutation()
    {
        return new GF2mPolynomial(this.getGoppaPoly(), this.permutationBytes);
    }

    public int getErrorCapacity()
    {
        return errorCapacity;
    }

    public int getRank()
    {
        return rank;
    }

    public Permutation getSyndrome()
    {
        return new Permutation(this.syndromeBytes);
    }
}
