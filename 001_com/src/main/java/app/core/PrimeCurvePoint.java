/*
 * Elliptic curve point with x, y and a single z coordinate in zs[0], implementing doubling,
 * double-and-add, addition, negation and an affine y view. The arithmetic methods work on long[]
 * limb buffers through Sect571Field and Ed448Field helpers and reuse a few temporaries, so the
 * order of writes matters; they wrap the outputs in new points. Results keep this point's
 * compressed flag, and infinity, a zero X and zero intermediate values return early before the
 * general formulas.
 */
package app.core;

public class PrimeCurvePoint extends ECPoint.Base
{
	public PrimeCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y)
	{
		this(curve, x, y, false);
	}

	/**
	 * Both coordinates null or both non-null is accepted; only a mixed pair is rejected.
	 */
	public PrimeCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y, boolean compressed)
	{
		super(curve, x, y);

		if ((x == null) != (y == null))
		{
			throw new IllegalArgumentException("Exactly one of the field elements is null");
		}
		this.compressed = compressed;
	}

	/**
	 * Used for computed results; it takes the z values directly and skips the null-pair check.
	 */
	PrimeCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean compressed)
	{
		super(curve, x, y, zs);

		this.compressed = compressed;
	}

	@Override
	public ECPoint twice()
	{
		if (this.isInfinity())
		{
			return this;
		}

		ECCurve curve = this.getCurve();
		FieldElement X1 = (FieldElement)this.x;
		if (X1.isZero())
		{
			// A point with X == 0 is its own additive inverse
			return curve.getInfinity();
		}

		FieldElement Y1 = (FieldElement)this.y, Z1 = (FieldElement)this.zs[0];

		long[] U1 = Sect571Field.newElement();
		long[] V1 = Sect571Field.newElement();
		// When Z1 is one, V1e stays null and Y1 and Z1 are used as they are, which skips two
		// multiplications.
		long[] V1e = Z1.isOne() ? null : Ed448Field.expand(Z1.limbs);
		long[] U1e = Y1.limbs;
		long[] V1s;
		if (null == V1e)
		{
			V1s = Z1.limbs;
		}
		else
		{
			// Otherwise U1 receives Y1 times Z1 and V1 receives Z1 squared.
			U1e = U1;
			Ed448Field.mulReduced(Y1.limbs, V1e, U1e);
			Ed448Field.square(Z1.limbs, V1);
			V1s = V1;
		}

		long[] W1 = Sect571Field.newElement();
		Ed448Field.square(Y1.limbs, W1);
		Ed448Field.xorAccumulate(U1e, V1s, W1);

		// A zero W1 returns a point whose x is that zero value and whose y is
		// CurveConstants.B_SQRT.
		if (Sect571Field.isZero(W1))
		{
			return new PrimeCurvePoint(curve, new FieldElement(W1), CurveConstants.B_SQRT, compressed);
		}

		// Products are summed in the wide buffer B and reduced once, at the later reduce call.
		long[] B = Sect571Field.newWideElement();
		Ed448Field.mulAdd(W1, U1e, B);
		FieldElement L1 = new FieldElement(U1);
		Ed448Field.square(W1, L1.limbs);
		FieldElement Q2 = new FieldElement(W1);
		if (null != V1e)
		{
			// V1s points at V1 when Z1 is not one, so Q2 must read it here before V1 is
			// overwritten below.
			Ed448Field.mul(Q2.limbs, V1s, Q2.limbs);
		}

		U1e = X1.limbs;
		if (null != V1e)
		{
			Ed448Field.mulReduced(U1e, V1e, V1);
			U1e = V1;
		}
		Ed448Field.squareAdd(U1e, B);
		Ed448Field.reduce(B, V1);
		Ed448Field.xorAccumulate(L1.limbs, Q2.limbs, V1);
		FieldElement L2 = new FieldElement(V1);

		return new PrimeCurvePoint(curve, L1, L2, new ECFieldElement[]{ Q2 }, compressed);
	}

	@Override
	public ECPoint twicePlus(ECPoint b)
	{
		if (this.isInfinity())
		{
			return b;
		}
		if (b.isInfinity())
		{
			return twice();
		}

		ECCurve curve = this.getCurve();
		FieldElement X1 = (FieldElement)this.x;
		if (X1.isZero())
		{
			// A point with X == 0 is its own additive inverse
			return b;
		}

		FieldElement X2 = (FieldElement)b.getXCoord(), Z2 = (FieldElement)b.getZCoord(0);
		// The shortcut below needs a b with a nonzero X and a Z of one; any other b goes through
		// twice() and then add().
		if (X2.isZero() || !Z2.isOne())
		{
			return twice().add(b);
		}

		FieldElement Y1 = (FieldElement)this.y, Z1 = (FieldElement)this.zs[0];
		FieldElement Y2 = (FieldElement)b.getYCoord();

		long[] T1 = Sect571Field.newElement();
		long[] T2 = Sect571Field.newElement();
		long[] T3 = Sect571Field.newElement();
		long[] T4 = Sect571Field.newElement();

		Ed448Field.square(X1.limbs, T1);
		Ed448Field.square(Y1.limbs, T2);
		Ed448Field.square(Z1.limbs, T3);
		Ed448Field.mul(Y1.limbs, Z1.limbs, T4);
		Ed448Field.xorAccumulate(T3, T2, T4);

		long[] V1e = Ed448Field.expand(T3);
		Ed448Field.mulReduced(Y2.limbs, V1e, T3);
		Ed448Field.xor(T3, T2, T3);

		long[] B = Sect571Field.newWideElement();
		Ed448Field.mulAdd(T3, T4, B);
		Ed448Field.mulAddReduced(T1, V1e, B);
		Ed448Field.reduce(B, T3);

		Ed448Field.mulReduced(X2.limbs, V1e, T1);
		Ed448Field.xor(T1, T4, T2);
		Ed448Field.square(T2, T2);

		// A zero T2 ends early: if T3 is also zero the result is b.twice(), otherwise it is
		// infinity.
		if (Sect571Field.isZero(T2))
		{
			if (Sect571Field.isZero(T3))
			{
				return b.twice();
			}

			return curve.getInfinity();
		}

		if (Sect571Field.isZero(T3))
		{
			return new PrimeCurvePoint(curve, new FieldElement(T3), CurveConstants.B_SQRT, compressed);
		}

		FieldElement Q2 = new FieldElement();
		Ed448Field.square(T3, Q2.limbs);
		Ed448Field.mul(Q2.limbs, T1, Q2.limbs);

		FieldElement L1c2 = new FieldElement(T1);
		Ed448Field.mul(T3, T2, L1c2.limbs);
		Ed448Field.mulReduced(L1c2.limbs, V1e, L1c2.limbs);

		FieldElement L2 = new FieldElement(T2);
		Ed448Field.xor(T3, T2, L2.limbs);
		Ed448Field.square(L2.limbs, L2.limbs);
		// B still holds the sum already reduced into T3, so it is cleared before the second
		// accumulation.
		LimbOps.clear(18, B);
		Ed448Field.mulAdd(L2.limbs, T4, B);
		// T4 is overwritten only after its last read in the line above.
		Ed448Field.xorOne(Y2.limbs, T4);
		Ed448Field.mulAdd(T4, L1c2.limbs, B);
		Ed448Field.reduce(B, L2.limbs);

		return new PrimeCurvePoint(curve, Q2, L2, new ECFieldElement[]{ L1c2 }, compressed);
	}

	@Override
	public ECPoint add(ECPoint b)
	{
		if (this.isInfinity())
		{
			return b;
		}
		if (b.isInfinity())
		{
			return this;
		}

		ECCurve curve = this.getCurve();
		FieldElement X1 = (FieldElement)this.x;
		FieldElement X2 = (FieldElement)b.getXCoord();
		if (X1.isZero())
		{
			if (X2.isZero())
			{
				return curve.getInfinity();
			}

			// Swapping the operands sends this zero-X point through b's add, where it lands in the
			// X2-is-zero branch when b is of this class.
			return b.add(this);
		}

		FieldElement Y1 = (FieldElement)this.y, Z1 = (FieldElement)this.zs[0];
		FieldElement Y2 = (FieldElement)b.getYCoord(), Z2 = (FieldElement)b.getZCoord(0);

		long[] T1 = Sect571Field.newElement();
		long[] T2 = Sect571Field.newElement();
		long[] T3 = Sect571Field.newElement();
		long[] T4 = Sect571Field.newElement();

		// Each side is scaled by the other point's Z when that Z is not one; a Z of one leaves the
		// original limbs in use.
		long[] Z1e = Z1.isOne() ? null : Ed448Field.expand(Z1.limbs);
		long[] U2 = X2.limbs, V2 = Y2.limbs;
		if (null != Z1e)
		{
			U2 = T2;
			V2 = T4;
			Ed448Field.mulReduced(X2.limbs, Z1e, U2);
			Ed448Field.mulReduced(Y2.limbs, Z1e, V2);
		}
		long[] Z2e = Z2.isOne() ? null : Ed448Field.expand(Z2.limbs);
		long[] U1 = X1.limbs, V1 = Y1.limbs;
		if (null != Z2e)
		{
			U1 = T1;
			V1 = T3;
			Ed448Field.mulReduced(X1.limbs, Z2e, U1);
			Ed448Field.mulReduced(Y1.limbs, Z2e, V1);
		}
		Ed448Field.xor(V1, V2, T3);
		Ed448Field.xor(U1, U2, T4);

		// Equal scaled x values with equal scaled y values double this point; equal x with
		// different y cancel to infinity.
		if (Sect571Field.isZero(T4))
		{
			if (Sect571Field.isZero(T3))
			{
				return twice();
			}

			return curve.getInfinity();
		}

		FieldElement Q3, L32, L31;

		if (X2.isZero())
		{
			// Where X2 is zero, the result is computed from the affine form of this point
			ECPoint affineThis = this.normalize();
			FieldElement W1 = (FieldElement)affineThis.getAffineXCoord();

			ECFieldElement K1 = affineThis.getAffineYCoord();
			ECFieldElement K3 = K1.add(Y2).multiply(W1);
			ECFieldElement R = K3.square().add(K3).add(W1).negate();
			Q3 = (FieldElement)R;

			if (Q3.isZero())
			{
				return new PrimeCurvePoint(curve, Q3, CurveConstants.B_SQRT, compressed);
			}

			R = K3.times(W1.add(Q3)).add(Q3).add(K1).multiply(Q3).add(Q3);
			// The z coordinate of this branch's result is one, built from BigIntConstants.ONE.
			ECFieldElement C3 = curve.fromBigInteger(BigIntConstants.ONE);
			L32 = (FieldElement)R;
			L31 = (FieldElement)C3;
		}
		else
		{
			Ed448Field.square(T4, T4);

			long[] T5e = Ed448Field.expand(T3);
			Ed448Field.mulReduced(U1, T5e, T1);
			Ed448Field.mulReduced(U2, T5e, T2);

			FieldElement L1 = new FieldElement(T1);
			Ed448Field.mul(T1, T2, L1.limbs);
			if (L1.isZero())
			{
				return new PrimeCurvePoint(curve, L1, CurveConstants.B_SQRT, compressed);
			}

			FieldElement L32_Q2 = new FieldElement(T3);
			Ed448Field.mulReduced(T4, T5e, L32_Q2.limbs);
			// L32_Q2 is scaled by Z2 here and by Z1 only after it has fed r2, so that later step
			// must stay after the mulAdd.
			if (null != Z2e)
			{
				Ed448Field.mulReduced(L32_Q2.limbs, Z2e, L32_Q2.limbs);
			}

			long[] r2 = Sect571Field.newWideElement();
			Ed448Field.xor(T2, T4, T4);
			Ed448Field.squareAdd(T4, r2);
			Ed448Field.xor(Y1.limbs, Z1.limbs, T4);
			Ed448Field.mulAdd(T4, L32_Q2.limbs, r2);
			FieldElement Q3_L2h = new FieldElement(T4);
			Ed448Field.reduce(r2, Q3_L2h.limbs);

			if (null != Z1e)
			{
				Ed448Field.mulReduced(L32_Q2.limbs, Z1e, L32_Q2.limbs);
			}

			Q3 = L1;
			L31 = L32_Q2;
			L32 = Q3_L2h;
		}

		return new PrimeCurvePoint(curve, Q3, L32, new ECFieldElement[]{ L31 }, compressed);
	}

	@Override
	protected ECPoint detach()
	{
		// Only the raw X and the affine Y are kept; Z values and the compressed flag are dropped.
		return new PrimeCurvePoint(null, this.getRawXCoord(), this.getAffineYCoord());
	}

	@Override
	protected boolean satisfiesCofactorSign()
	{
		// A zero x never passes this check; otherwise the sign bits of x and y must differ.
		ECFieldElement x = this.getXCoord();
		if (x.isZero())
		{
			return false;
		}
		ECFieldElement y = this.getYCoord();

		return y.getSignBit() != x.getSignBit();
	}

	@Override
	public ECFieldElement getAffineYCoord()
	{
		ECFieldElement X = x, Y = y;
		if (isInfinity() || X.isZero())
		{
			return Y;
		}

		// Computes (Y + X) times X, then multiplies by Z unless Z is one; infinity and a zero X
		// return the stored Y unchanged.
		ECFieldElement L = Y.add(X).times(X);

		ECFieldElement Z = zs[0];
		if (!Z.isOne())
		{
			L = L.multiply(Z);
		}

		return L;
	}

	@Override
	public ECPoint negate()
	{
		if (this.isInfinity())
		{
			return this;
		}
		ECFieldElement X = this.x;
		if (X.isZero())
		{
			return this;
		}

		ECFieldElement Y = this.y, Z = this.zs[0];
		// Keeps X and Z and replaces Y with Y + Z; a zero X and infinity return this point itself.
		return new PrimeCurvePoint(this.curve, X, Y.add(Z), new ECFieldElement[]{ Z }, compressed);
	}
}
