/*
 * Models an ASN.1 SEQUENCE of up to four optional, explicitly tagged fields (tags 0 to 3): two
 * AlgorithmIdentifier values and two ASN1Integer values, each with a constant default. Parsing
 * starts from the defaults and overwrites only the tags it finds. Encoding writes a field only
 * when it differs from its default, so an all-default object encodes as an empty sequence.
 */
package app.core;

public class CrlIssuingScope extends org.bouncycastle.asn1.ASN1Object {

	private org.bouncycastle.asn1.x509.AlgorithmIdentifier distributionPoint;
	private org.bouncycastle.asn1.x509.AlgorithmIdentifier reasons;
	private org.bouncycastle.asn1.ASN1Integer limit;
	private org.bouncycastle.asn1.ASN1Integer step;

	public static final org.bouncycastle.asn1.x509.AlgorithmIdentifier DEFAULT_POINT = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(HashOids.DEFAULT_HASH,
			org.bouncycastle.asn1.DERNull.INSTANCE);
	/**
	 * DEFAULT_POINT is nested as the parameters here, so equals against this constant compares the
	 * whole nested structure.
	 */
	public static final org.bouncycastle.asn1.x509.AlgorithmIdentifier DEFAULT_REASONS = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(PkcsOids.MASK_GENERATION,
			DEFAULT_POINT);
	public static final org.bouncycastle.asn1.ASN1Integer DEFAULT_20 = new org.bouncycastle.asn1.ASN1Integer(20);
	public static final org.bouncycastle.asn1.ASN1Integer DEFAULT_ONE = new org.bouncycastle.asn1.ASN1Integer(1);

	public CrlIssuingScope() {
		distributionPoint = DEFAULT_POINT;
		reasons = DEFAULT_REASONS;
		limit = DEFAULT_20;
		step = DEFAULT_ONE;
	}

	private CrlIssuingScope(org.bouncycastle.asn1.ASN1Sequence seq) {
		this();

		// Each element must be a tagged object, or the cast throws ClassCastException. A tag above
		// 3 throws IllegalArgumentException, and a repeated tag keeps the last value read.
		for (int i = 0; i != seq.size(); i++) {
			org.bouncycastle.asn1.ASN1TaggedObject t = (org.bouncycastle.asn1.ASN1TaggedObject) seq.getObjectAt(i);
			switch (t.getTagNo()) {
			case 0:
				distributionPoint = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(t, true);
				break;
			case 1:
				reasons = org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(t, true);
				break;
			case 2:
				limit = org.bouncycastle.asn1.ASN1Integer.getInstance(t, true);
				break;
			case 3:
				step = org.bouncycastle.asn1.ASN1Integer.getInstance(t, true);
				break;
			default:
				throw new IllegalArgumentException("unknown tag");
			}
		}
	}

	/**
	 * An existing instance is returned as is and null gives null. Anything else goes through
	 * ASN1Sequence.getInstance, which throws if it is not a sequence.
	 */
	public static CrlIssuingScope getInstance(Object obj) {
		if (obj instanceof CrlIssuingScope) {
			return (CrlIssuingScope) obj;
		}

		if (obj != null) {
			return new CrlIssuingScope(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj));
		}
		return null;
	}

	@Override
	public org.bouncycastle.asn1.ASN1Primitive toASN1Primitive() {
		org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

		if (!distributionPoint.equals(DEFAULT_POINT)) {
			v.add(new org.bouncycastle.asn1.DERTaggedObject(true, 0, distributionPoint));
		}

		if (!reasons.equals(DEFAULT_REASONS)) {
			v.add(new org.bouncycastle.asn1.DERTaggedObject(true, 1, reasons));
		}

		// For example, a limit of 20 is left out, while a limit of 30 is written as [2] INTEGER
		// 30.
		if (!limit.equals(DEFAULT_20)) {
			v.add(new org.bouncycastle.asn1.DERTaggedObject(true, 2, limit));
		}

		if (!step.equals(DEFAULT_ONE)) {
			v.add(new org.bouncycastle.asn1.DERTaggedObject(true, 3, step));
		}

		return new org.bouncycastle.asn1.DERSequence(v);
	}

	public org.bouncycastle.asn1.x509.AlgorithmIdentifier getDistributionPoint() {
		return distributionPoint;
	}
}
