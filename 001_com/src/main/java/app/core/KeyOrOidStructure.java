/*
 * ASN.1 object holding either an object identifier or a KeyInfoStructure, plus a byte array that
 * defaults to a fixed 64-byte table. It encodes as a DER SEQUENCE whose octet string is present
 * only when the bytes differ from that table, and getInstance parses the same shape back.
 */
package app.core;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.Arrays;

public class KeyOrOidStructure
        extends ASN1Object
{
    /**
     * Fixed 64-byte default: an encoding omits the octet string when bytes match it, and a parsed
     * value must have its length.
     */
    private static final byte[] _defultBytes = { (byte)0xa9,(byte)0xd6,(byte)0xeb,0x45,(byte)0xf1,0x3c,0x70,(byte)0x82,(byte)0x80,(byte)0xc4,(byte)0x96,0x7b,0x23,0x1f,0x5e,(byte)0xad,
            (byte)0xf6,0x58,(byte)0xeb,(byte)0xa4,(byte)0xc0,0x37,0x29,0x1d,0x38,(byte)0xd9,0x6b,(byte)0xf0,0x25,(byte)0xca,0x4e,0x17,
            (byte)0xf8,(byte)0xe9,0x72,0x0d,(byte)0xc6,0x15,(byte)0xb4,0x3a,0x28,(byte)0x97,0x5f,0x0b,(byte)0xc1,(byte)0xde,(byte)0xa3,0x64,
            0x38,(byte)0xb5,0x64,(byte)0xea,0x2c,0x17,(byte)0x9f,(byte)0xd0,0x12,0x3e,0x6d,(byte)0xb8,(byte)0xfa,(byte)0xc5,0x79,0x04 };

    private ASN1ObjectIdentifier oid;
    private KeyInfoStructure keyInfo;
    private byte[] bytes = _defultBytes;

    public static KeyOrOidStructure getInstance(Object obj)
    {
        if (obj instanceof KeyOrOidStructure)
        {
            return (KeyOrOidStructure)obj;
        }

        // null is rejected here instead of being passed to ASN1Sequence.getInstance.
        if (obj == null)
        {
            throw new IllegalArgumentException("object parse error");
        }

        ASN1Sequence s = ASN1Sequence.getInstance(obj);
        // An OID first element selects the OID form; any other element is parsed as a
        // KeyInfoStructure.
        KeyOrOidStructure KeyOrOidStructure = s.getObjectAt(0) instanceof ASN1ObjectIdentifier ? new KeyOrOidStructure(ASN1ObjectIdentifier.getInstance(s.getObjectAt(0))) : new KeyOrOidStructure(KeyInfoStructure.getInstance(s.getObjectAt(0)));
        // Only a two-element sequence reads the octet string; for any other size, bytes keeps the
        // default.
        if (s.size() == 2){
            KeyOrOidStructure.bytes = ASN1OctetString.getInstance(s.getObjectAt(1)).getOctets();
            // Example: a 32-byte octet string fails here, since the default has 64 bytes.
            if (KeyOrOidStructure.bytes.length != _defultBytes.length){
                throw new IllegalArgumentException("object parse error");
            }
        }
        return KeyOrOidStructure;
    }

    public KeyOrOidStructure(ASN1ObjectIdentifier oid)
    {
        this.oid = oid;
    }

    public KeyOrOidStructure(KeyInfoStructure keyInfo)
    {
        this.keyInfo = keyInfo;
    }


    public boolean hasOid()
    {
        return oid != null;
    }

    public ASN1ObjectIdentifier getOid()
    {
        return oid;
    }

    public KeyInfoStructure getKeyInfo()
    {
        return keyInfo;
    }

    @Override
    public ASN1Primitive toASN1Primitive(){
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Each constructor sets one of oid and keyInfo; the OID is written when it is non-null.
        v.add(oid==null ? keyInfo : oid);
        // areEqual compares contents, so a parsed array equal to the default is also left out,
        // giving a one-element sequence.
        if (!Arrays.areEqual(bytes, _defultBytes)) {
            v.add(new DEROctetString(bytes));
        }
        return new DERSequence(v);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public static byte[] getDefaultBytes(){
        return _defultBytes;
    }
}
