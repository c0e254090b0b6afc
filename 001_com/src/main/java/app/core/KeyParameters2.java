/*
 * Key parameters made of a version, a degree, two lists of byte arrays (sets and otherSets) and a
 * permutation, convertible to and from the library's encoded object form. The public constructor
 * converts short arrays to bytes with ArrayConverter and sets version 0; getInstance parses an
 * encoded object through the private constructor, and c() writes the fields back in the order that
 * constructor reads them. The getters convert the stored bytes back to shorts through
 * ArrayConverter.
 */
package app.core;

import org.bouncycastle.asn1.b1;
import org.bouncycastle.asn1.f;
import org.bouncycastle.asn1.j;
import org.bouncycastle.asn1.l;
import org.bouncycastle.asn1.m;
import org.bouncycastle.asn1.n;
import org.bouncycastle.asn1.q;
import org.bouncycastle.asn1.r;
import org.bouncycastle.asn1.x0;

public class KeyParameters2 extends l {
    private j version;
    private j degree;
    private byte[][] sets;
    private byte[][] otherSets;
    private byte[] permutation;
    private m versionBig;

    public KeyParameters2(int degree, short[][] sets, short[][] otherSets, short[] permutation) {
        this.version = new j(0L);
        this.degree = new j(degree);
        this.sets = ArrayConverter.toByteMatrix(sets);
        this.otherSets = ArrayConverter.toByteMatrix(otherSets);
        this.permutation = ArrayConverter.toBytes(permutation);
    }

    /**
     * Reads five items in order: version, degree, the sets group, the otherSets group and a group
     * whose first entry is the permutation. Version lands in exactly one of version or versionBig,
     * depending on its type; items 3 and 4 are cast directly, so another type there throws
     * ClassCastException.
     */
    private KeyParameters2(r seq) {
        if (seq.y(0) instanceof j) {
            this.version = j.t(seq.y(0));
        } else {
            this.versionBig = m.A(seq.y(0));
        }

        this.degree = j.t(seq.y(1));
        r s = r.t(seq.y(2));
        this.sets = new byte[s.size()][];

        int i;
        for(i = 0; i < s.size(); ++i) {
            this.sets[i] = n.t(s.y(i)).v();
        }

        r o = (r)seq.y(3);
        this.otherSets = new byte[o.size()][];

        for(i = 0; i < o.size(); ++i) {
            this.otherSets[i] = n.t(o.y(i)).v();
        }

        r p = (r)seq.y(4);
        this.permutation = n.t(p.y(0)).v();
    }

    /**
     * Returns the same object when it is already a KeyParameters2, null for null, and otherwise
     * parses it.
     */
    public static KeyParameters2 getInstance(Object obj) {
        if (obj instanceof KeyParameters2) {
            return (KeyParameters2)obj;
        } else {
            return null != obj ? new KeyParameters2(r.t(obj)) : null;
        }
    }

    @Override
    public q c() {
        f v = new f();
        // Writes whichever version field was set, keeping the layout the private constructor
        // expects.
        if (this.version != null) {
            v.a(this.version);
        } else {
            v.a(this.versionBig);
        }

        v.a(this.degree);
        f set0 = new f();

        int i;
        for(i = 0; i < this.sets.length; ++i) {
            set0.a(new x0(this.sets[i]));
        }

        v.a(new b1(set0));
        f set1 = new f();

        for(i = 0; i < this.otherSets.length; ++i) {
            set1.a(new x0(this.otherSets[i]));
        }

        v.a(new b1(set1));
        f v2 = new f();
        v2.a(new x0(this.permutation));
        v.a(new b1(v2));
        return new b1(v);
    }

    public short[][] getSets() {
        return ArrayConverter.toShortMatrix(this.sets);
    }

    public short[] getPermutation() {
        return ArrayConverter.toShorts(this.permutation);
    }

    public short[][] getOtherSets() {
        return ArrayConverter.toShortMatrix(this.otherSets);
    }

    public int getDegree() {
        return this.degree.y().intValue();
    }
}
