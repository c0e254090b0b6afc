/*
 * Holds a degree, a cofactor and a generator BinaryMatrix built from the one passed in, giving
 * BaseParams false and null.
 */
package app.core;

public class CurveParams extends BaseParams {

    private int degree, cofactor;
    private BinaryMatrix generator;

    public CurveParams(int degree, int cofactor, BinaryMatrix generator) {
        super(false, null);

        this.degree = degree;
        this.cofactor = cofactor;
        this.generator = new BinaryMatrix(generator);
    }

    public BinaryMatrix getGenerator() {
        return generator;
    }

    /**
     * The order is derived from the generator as its row count.
     */
    public int getOrder() {

        return generator.getRowCount();
    }

    public int getDegree() {

        return this.degree;
    }

    public int getCofactor() {

        return this.cofactor;
    }
}
