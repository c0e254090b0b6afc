/*
 * Wraps a BigInteger as a degree-one field element; equality and hash depend only on the wrapped
 * value, so elements holding equal numbers match as map keys.
 */
package app.core;

import java.math.BigInteger;

class BigIntFieldElement
        implements FiniteField
{
    protected final BigInteger value;

    BigIntFieldElement(BigInteger value)
    {
        this.value = value;
    }

    @Override
    public int getDegree()
    {
        return 1;
    }

    @Override
    public BigInteger getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof BigIntFieldElement))
        {
            return false;
        }

        BigIntFieldElement other = (BigIntFieldElement)o;

        return this.value.equals(other.value);
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }
}
