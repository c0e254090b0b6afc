/*
 * Holds a version, two integers k1 and k2 and a basis value, and converts them to and from a
 * four-element sequence. The public constructor fixes the version at 0, while the parsing
 * constructor keeps whatever position 0 holds. That constructor reads positions 0 to 3 in the
 * order c() writes them, so the two must change together.
 */
package app.core;

public class AlgorithmParams2 extends org.bouncycastle.asn1.l { private final org.bouncycastle.asn1.j version; private final int k1; private final int k2; private final org.bouncycastle.asn1.x509.a_2 basis; public AlgorithmParams2(int k1, int k2, org.bouncycastle.asn1.x509.a_2 basis) { this.version = new org.bouncycastle.asn1.j(0L); this.k1 = k1; this.k2 = k2; this.basis = basis; } private AlgorithmParams2(org.bouncycastle.asn1.r sequence) { this.version = org.bouncycastle.asn1.j.t(sequence.y(0)); this.k1 = org.bouncycastle.asn1.j.t(sequence.y(1)).y().intValue(); this.k2 = org.bouncycastle.asn1.j.t(sequence.y(2)).y().intValue(); this.basis = org.bouncycastle.asn1.x509.a_2.m(sequence.y(3)); }
/**
 * Returns an instance of this class unchanged, null for null, and builds a new instance from
 * anything else by treating it as a sequence.
 */
public static AlgorithmParams2 getInstance(Object obj) { if (obj instanceof AlgorithmParams2) { return (AlgorithmParams2)obj; } else { return obj != null ? new AlgorithmParams2(org.bouncycastle.asn1.r.t(obj)) : null; } }
@Override public org.bouncycastle.asn1.q c() { org.bouncycastle.asn1.f vector = new org.bouncycastle.asn1.f(); vector.a(this.version); vector.a(new org.bouncycastle.asn1.j(this.k1)); vector.a(new org.bouncycastle.asn1.j(this.k2)); vector.a(this.basis); return new org.bouncycastle.asn1.b1(vector); }
public int getK1() { return this.k1; }
public int getK2() { return this.k2; }
public org.bouncycastle.asn1.x509.a_2 getBasis() { return this.basis; }
}
