/*
 * Element of a characteristic-two field of 283 bits, stored as packed long limbs. Each arithmetic
 * method casts its operands to this class and calls a Gf283Ops routine that writes into a newly
 * allocated array, then wraps that array, so every result is a new object. The fused methods build
 * two unreduced products in one nine-limb buffer and reduce once.
 */
package app.core;

import java.math.BigInteger;

public class BinaryField283Element extends ECFieldElement.Base
{
    protected long[] limbs;

    public BinaryField283Element()
    {
        this.limbs = WideIntUtil.newElement();
    }

    public BinaryField283Element(BigInteger x)
    {
        // Rejects null, negative values and anything wider than 283 bits. For example, 2^283 has
        // bitLength 284 and fails, while 2^283 - 1 passes.
        if (x == null || x.signum() < 0 || x.bitLength() > 283)
        {
            throw new IllegalArgumentException("x value invalid for SecT283FieldElement");
        }

        this.limbs = Gf283Ops.fromBigInteger(x);
    }

    /**
     * Wraps the array without copying, so callers must hand over an array they no longer change.
     */
    protected BinaryField283Element(long[] limbs)
    {
        this.limbs = limbs;
    }

    @Override
    public ECFieldElement add(ECFieldElement minusOther)
    {
        long[] z = WideIntUtil.newElement();
        // An operand of another element class fails here with ClassCastException.
        Gf283Ops.add(this.limbs, ((BinaryField283Element)minusOther).limbs, z);
        return new BinaryField283Element(z);
    }

    @Override
    public ECFieldElement square()
    {
        long[] z = WideIntUtil.newElement();
        Gf283Ops.square(this.limbs, z);
        return new BinaryField283Element(z);
    }

    @Override
    public ECFieldElement divide(ECFieldElement y)
    {
        // Costs one inversion plus one multiplication.
        return multiply(y.invert());
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }

        if (!(other instanceof BinaryField283Element))
        {
            return false;
        }

        BinaryField283Element o = (BinaryField283Element)other;
        // Compares limb arrays by value, so two elements built separately from the same BigInteger
        // are equal.
        return WideIntUtil.equals(this.limbs, o.limbs);
    }

    @Override
    public int getFieldSize()
    {
        return 283;
    }

    @Override
    public ECFieldElement invert()
    {
        long[] z = WideIntUtil.newElement();
        Gf283Ops.invert(this.limbs, z);
        return new BinaryField283Element(z);
    }

    @Override
    public boolean isOne()
    {
        return WideIntUtil.isOne(this.limbs);
    }

    @Override
    public int hashCode()
    {
        return 2831275 ^ org.bouncycastle.util.a_2.v(this.limbs, 0, 5);
    }

    @Override
    public boolean isZero()
    {
        return WideIntUtil.isZero(this.limbs);
    }

    @Override
    public ECFieldElement multiply(ECFieldElement y)
    {
        long[] z = WideIntUtil.newElement();
        Gf283Ops.multiply(this.limbs, ((BinaryField283Element)y).limbs, z);
        return new BinaryField283Element(z);
    }

    @Override
    public ECFieldElement multiplyAddOne(ECFieldElement x, ECFieldElement y, ECFieldElement z)
    {
        // Delegates to multiplyPlusProduct with the same three arguments, which gives this·x +
        // y·z.
        return multiplyPlusProduct(x, y, z);
    }

    @Override
    public ECFieldElement multiplyPlusProduct(ECFieldElement x, ECFieldElement y, ECFieldElement z)
    {
        long[] ax = this.limbs;
        long[] bx = ((BinaryField283Element)x).limbs;
        long[] cx = ((BinaryField283Element)y).limbs;
        long[] dx = ((BinaryField283Element)z).limbs;

        // Both unreduced products go into the same buffer tt, and only then does a single reduce
        // call run, instead of reducing each product and adding the results.
        long[] tt = LimbOps.newLimbs(9);
        Gf283Ops.multiplyUnreduced(ax, bx, tt);
        Gf283Ops.multiplyUnreduced(cx, dx, tt);

        long[] r = WideIntUtil.newElement();
        Gf283Ops.reduce(tt, r);
        return new BinaryField283Element(r);
    }

    @Override
    public ECFieldElement negate()
    {
        // Each element is its own additive inverse here, which is also why subtract just calls
        // add.
        return this;
    }

    @Override
    public ECFieldElement sqrt()
    {
        long[] z = WideIntUtil.newElement();
        Gf283Ops.sqrt(this.limbs, z);
        return new BinaryField283Element(z);
    }

    @Override
    public ECFieldElement squarePlus()
    {
        long[] z = WideIntUtil.newElement();
        Gf283Ops.squarePlus(this.limbs, z);
        return new BinaryField283Element(z);
    }

    @Override
    public ECFieldElement squarePlusProduct(ECFieldElement x, ECFieldElement y)
    {
        long[] ax = this.limbs;
        long[] bx = ((BinaryField283Element)x).limbs;
        long[] cx = ((BinaryField283Element)y).limbs;

        long[] tt = LimbOps.newLimbs(9);
        // Uses the same single-reduction pattern: the square of this and the product x·y share tt
        // before one reduce.
        Gf283Ops.squareUnreduced(ax, tt);
        Gf283Ops.multiplyUnreduced(bx, cx, tt);

        long[] r = WideIntUtil.newElement();
        Gf283Ops.reduce(tt, r);
        return new BinaryField283Element(r);
    }

    @Override
    public ECFieldElement squarePow(int pow)
    {
        // A pow below 1 returns this unchanged. Otherwise the value is squared pow times, so pow 3
        // yields this^8.
        if (pow < 1)
        {
            return this;
        }

        long[] z = WideIntUtil.newElement();
        Gf283Ops.squarePow(this.limbs, pow, z);
        return new BinaryField283Element(z);
    }

    @Override
    public ECFieldElement subtract(ECFieldElement other)
    {
        return add(other);
    }

    @Override
    public boolean testBitZero()
    {
        return (this.limbs[0] & 1L) != 0L;
    }

    @Override
    public BigInteger toBigInteger()
    {
        return WideIntUtil.toBigInteger(this.limbs);
    }

    @Override
    public int getUsedLength()
    {
        return Gf283Ops.getUsedLength(this.limbs);
    }
}
