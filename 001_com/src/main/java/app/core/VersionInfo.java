/*
 * Reads and writes an ASN.1 sequence holding a version integer followed by a version number in one
 * of two forms. The second element is either a single major integer or a sequence of major, minor
 * and patch integers. getInstance parses input into the private constructor, and toASN1Primitive
 * picks the form from the minor and patch values.
 */
package app.core;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class VersionInfo extends ASN1Object {
    private int version;
    private int majorVersion;
    private int minorVersion;
    private int patchVersion;

    // The second element is either a single integer or a sequence of three integers
    private VersionInfo(ASN1Sequence seq) {
        // The first element is always read as the plain version integer, whichever form follows
        // it.
        version = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue().intValue();

        if (seq.getObjectAt(1) instanceof ASN1Integer) {
            // In the single-integer form, minor and patch keep their default of 0.
            majorVersion = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue().intValue();
        } else if (seq.getObjectAt(1) instanceof ASN1Sequence) {
            ASN1Sequence os = ASN1Sequence.getInstance(seq.getObjectAt(1));
            // Only the first three integers of the inner sequence are read.
            majorVersion = ASN1Integer.getInstance(os.getObjectAt(0)).getValue().intValue();
            minorVersion = ASN1Integer.getInstance(os.getObjectAt(1)).getValue().intValue();
            patchVersion = ASN1Integer.getInstance(os.getObjectAt(2)).getValue().intValue();
        } else {
            throw new IllegalArgumentException("object parse error");
        }
    }

    /**
     * An existing instance is returned as is and null gives null. Other input is converted with
     * ASN1Sequence.getInstance, which throws if it cannot be read as a sequence.
     */
    public static VersionInfo getInstance(Object obj) {
        if (obj instanceof VersionInfo) {
            return (VersionInfo)obj;
        } else if (obj != null) {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            return new VersionInfo(seq);
        }
        return null;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(version));
        // Zero minor and patch versions are written in the single-integer form. For example,
        // 2.0.0 encodes as major 2 only, while 2.0.5 uses the three-integer sequence.
        if (minorVersion == 0 && patchVersion == 0) {
            v.add(new ASN1Integer(majorVersion));
        } else {
            ASN1EncodableVector inner = new ASN1EncodableVector();
            inner.add(new ASN1Integer(majorVersion));
            inner.add(new ASN1Integer(minorVersion));
            inner.add(new ASN1Integer(patchVersion));
            v.add(new DERSequence(inner));
        }

        return new DERSequence(v);
    }
}
