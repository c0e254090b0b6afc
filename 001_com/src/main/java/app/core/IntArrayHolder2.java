/*
 * An immutable int array for FieldPolynomial: the constructor and getValues copy the array, so
 * neither side can change the stored values. getDegree returns the last element, so the array must
 * not be empty; equality and hashing follow the contents.
 */
package app.core;

class IntArrayHolder2 implements FieldPolynomial {
    protected final int[] values;

    IntArrayHolder2(
            int[] val)
    {
        values = org.bouncycastle.util.Arrays.clone(val);
    }

    @Override
    public int[] getValues() {
        return org.bouncycastle.util.Arrays.clone(this.values);
    }
    @Override
    public int getDegree() {
        return this.values[this.values.length - 1];
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IntArrayHolder2)) {
            return false;
        }
        IntArrayHolder2 other = (IntArrayHolder2)obj;
        return org.bouncycastle.util.Arrays.areEqual(this.values, other.values);
    }

    @Override
    public int hashCode() {
        return org.bouncycastle.util.Arrays.hashCode(this.values);
    }
}
