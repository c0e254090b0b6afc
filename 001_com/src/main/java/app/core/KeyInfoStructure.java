/*
 * Reads and writes a fixed record: an optional version, then a VersionInfo, a j, an n, a j and an
 * n. getInstance feeds an r to the private constructor, which walks it with a running index, and
 * c() emits the fields in that same order.
 */
package app.core;

import org.bouncycastle.asn1.b1;
import org.bouncycastle.asn1.f;
import org.bouncycastle.asn1.g1;
import org.bouncycastle.asn1.j;
import org.bouncycastle.asn1.l;
import org.bouncycastle.asn1.n;
import org.bouncycastle.asn1.q;
import org.bouncycastle.asn1.r;
import org.bouncycastle.asn1.x;
import org.bouncycastle.util.a_2;

import java.math.BigInteger;

public class KeyInfoStructure
        extends l {
    BigInteger version = BigInteger.valueOf(0);

    VersionInfo algorithm;

    j valueD;

    n bytesI;

    j valueQ;

    n bytesX;

    private KeyInfoStructure(r seq) {
        int index = 0;

        // Only a leading x shifts the index to 1; without one the version stays 0 and the five
        // fields start at position 0.
        if (seq.y(0) instanceof x) {
            x o = (x) seq.y(0);

            // An x whose y() is false or whose v() is not 0 is rejected rather than skipped.
            if (o.y() && o.v() == 0) {
                o.e();
                version = j.t(o).y();
                index++;
            } else {
                throw new IllegalArgumentException("object parse error");
            }

        }

        algorithm = VersionInfo.getInstance(seq.y(index++));
        valueD = j.t(seq.y(index++));
        bytesI = n.t(seq.y(index++));
        valueQ = j.t(seq.y(index++));
        bytesX = n.t(seq.y(index++));
    }

    /**
     * return a KeyInfoStructure built from the given object.
     *
     * @param obj the object to convert
     * @return the structure, or null if obj is null
     */
    public static KeyInfoStructure getInstance(
            Object obj) {
        if (obj instanceof KeyInfoStructure) {
            return (KeyInfoStructure) obj;
        } else if (obj != null) {
            return new KeyInfoStructure(r.t(obj));
        }

        return null;
    }

    @Override
    public q c() {
        f v = new f();

        // A version equal to 0 is omitted, so a record parsed without the x re-encodes the same
        // way, and an explicit 0 version is dropped on output.
        if (version.compareTo(BigInteger.valueOf(0)) != 0) {
            v.a(new g1(true, 0, new j(version)));
        }

        v.a(algorithm);
        v.a(valueD);
        v.a(bytesI);
        v.a(valueQ);
        v.a(bytesX);

        return new b1(v);
    }

    public BigInteger getValueD() {
        return valueD.y();
    }

    public byte[] getBytesI() {
        return a_2.e(bytesI.v());
    }

    public VersionInfo getAlgorithm() {
        return algorithm;
    }

    public byte[] getBytesX() {
        return a_2.e(bytesX.v());
    }

    public BigInteger getValueQ() {
        return valueQ.y();
    }
}
