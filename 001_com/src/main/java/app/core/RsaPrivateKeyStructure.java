/*
 * Holds the numbers of an RSA private key and converts them to and from the encoded form described
 * below. A key is built either directly from its numbers with version 0, or through getInstance,
 * which parses an encoded value. c() writes the values in the same order that the private
 * constructor reads them, and it includes the trailing otherPrimeInfos element only when one was
 * read.
 */
package app.core;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.b1;
import org.bouncycastle.asn1.f;
import org.bouncycastle.asn1.j;
import org.bouncycastle.asn1.l;
import org.bouncycastle.asn1.q;
import org.bouncycastle.asn1.r;

/**
 * 
 * RsaPrivateKeyStructure ::= Sequence {
 *                   version Version, 
 *                   modulus Integer, --n
 *                   publicExponent Integer, --e
 *                   privateExponent Integer, --d
 *                   prime1 Integer, --p
 *                   prime2 Integer, --q
 *                   exponent1 Integer, --d mod (p-1)
 *                   exponent2 Integer, --d mod (q-1)
 *                   coefficient Integer, --(inverse of q) mod p
 *                   otherPrimeInfos OtherPrimeInfos OPTIONAL
 *               }
 *
 */
public class RsaPrivateKeyStructure extends l {
	private BigInteger version;
	private BigInteger modulus;
	private BigInteger publicExponent;
	private BigInteger privateExponent;
	private BigInteger prime1, prime2;
	private BigInteger exponent1, exponent2;
	private BigInteger coefficient;

	private r otherPrimeInfos = null;

	/**
	 * Builds a key from its numbers. The version is fixed at 0 and otherPrimeInfos stays null, so
	 * c() emits exactly nine elements.
	 */
	public RsaPrivateKeyStructure(BigInteger modulus2, BigInteger pubExp,
			BigInteger privExp, BigInteger p1, BigInteger p2, BigInteger exp1,
			BigInteger exp2, BigInteger crtCoef) {
		this.version = BigInteger.valueOf(0);
		this.modulus = modulus2;
		this.publicExponent = pubExp;
		this.privateExponent = privExp;
		this.prime1 = p1;
		this.prime2 = p2;
		this.exponent1 = exp1;
		this.exponent2 = exp2;
		this.coefficient = crtCoef;
	}

	/**
	 * Reads elements strictly in order: the version first, then the eight key values. A shorter
	 * input makes nextElement throw NoSuchElementException.
	 */
	private RsaPrivateKeyStructure(r seq) {

		Enumeration e = seq.z();
		BigInteger ver = ((j) e.nextElement()).y();
		// Only versions 0 and 1 pass. For example, a version of 2 throws IllegalArgumentException
		// before any other field is read.
		if ((ver.intValue() != 0) && (ver.intValue() != 1)) {
			throw new IllegalArgumentException("wrong version for RSA private key");
		}
		this.version = ver;
		this.modulus = ((j) e.nextElement()).y();
		this.publicExponent = ((j) e.nextElement()).y();
		this.privateExponent = ((j) e.nextElement()).y();
		this.prime1 = ((j) e.nextElement()).y();
		this.prime2 = ((j) e.nextElement()).y();
		this.exponent1 = ((j) e.nextElement()).y();
		this.exponent2 = ((j) e.nextElement()).y();
		this.coefficient = ((j) e.nextElement()).y();
		// A tenth element, if present, is kept as otherPrimeInfos; any elements after it are
		// ignored.
		if (e.hasMoreElements()) {
			this.otherPrimeInfos = ((r) e.nextElement());
		}
	}

	/**
	 * An existing instance is returned as is and null yields null. Anything else goes through r.t
	 * and the private constructor, so its version check and ordering rules apply.
	 */
	public static RsaPrivateKeyStructure getInstance(Object obj) {
		if ((obj instanceof RsaPrivateKeyStructure)) {
			return (RsaPrivateKeyStructure) obj;
		}
		if (obj != null) {
			return new RsaPrivateKeyStructure(r.t(obj));
		}
		return null;
	}

	/**
	 * Writes the stored version and the eight values, read through the getters, in the order the
	 * private constructor expects. otherPrimeInfos is appended only when it was set.
	 */
	@Override
	public q c() {
		f v = new f();

		v.a(new j(this.version));
		v.a(new j(getModulus()));
		v.a(new j(getPublicExponent()));
		v.a(new j(getPrivateExponent()));
		v.a(new j(getPrime1()));
		v.a(new j(getPrime2()));
		v.a(new j(getExponent1()));
		v.a(new j(getExponent2()));
		v.a(new j(getCoefficient()));
		if (this.otherPrimeInfos != null) {
			v.a(this.otherPrimeInfos);
		}
		return new b1(v);
	}

	public BigInteger getCoefficient() {
		return this.coefficient;
	}

	public BigInteger getExponent1() {
		return this.exponent1;
	}

	public BigInteger getExponent2() {
		return this.exponent2;
	}

	public BigInteger getModulus() {
		return this.modulus;
	}

	public BigInteger getPrime1() {
		return this.prime1;
	}

	public BigInteger getPrime2() {
		return this.prime2;
	}

	public BigInteger getPrivateExponent() {
		return this.privateExponent;
	}

	public BigInteger getPublicExponent() {
		return this.publicExponent;
	}
}
