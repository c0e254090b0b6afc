/*
 * Holds an algorithm identifier m and a parameters q, which the constructors pick from the given
 * ints or BigInteger, and c() writes them as a two-element b1. getInstance turns any other object
 * into an r and hands it to the private constructor. That constructor reads the same two positions
 * back, so c() and the constructor must both keep the identifier first and the parameters second.
 */
package app.core;

import org.bouncycastle.asn1.b1;
import org.bouncycastle.asn1.f;
import org.bouncycastle.asn1.j;
import org.bouncycastle.asn1.l;
import org.bouncycastle.asn1.m;
import org.bouncycastle.asn1.q;
import org.bouncycastle.asn1.r;

import java.math.BigInteger;

public class AlgorithmParams
        extends l
        implements EcOids {
    private m algorithmId;
    private q parameters;

    public AlgorithmParams(
            int m,
            int k) {
        // Passing zero for k2 and k3 selects the single-k branch of the four-argument constructor.
        this(m, k, 0, 0);
    }

    public AlgorithmParams(
            int m,
            int k1,
            int k2,
            int k3) {
        this.algorithmId = characteristicTwoFieldType;

        f fieldIdParams = new f();

        fieldIdParams.a(new j(m));

        // A k2 of zero means there is one k value, so k3 must be zero too; otherwise the three
        // values must rise strictly, e.g. (2, 3, 5) passes while (2, 2, 5) and (2, 3, 0) throw.
        if (k2 == 0) {
            if (k3 != 0) {
                throw new IllegalArgumentException("inconsistent k values");
            }

            fieldIdParams.a(trinomialBasis);
            fieldIdParams.a(new j(k1));
        } else {
            if (k2 <= k1 || k3 <= k2) {
                throw new IllegalArgumentException("inconsistent k values");
            }

            fieldIdParams.a(characteristicTwoCurves);

            f pentanomial = new f();

            pentanomial.a(new j(k1));
            pentanomial.a(new j(k2));
            pentanomial.a(new j(k3));

            fieldIdParams.a(new b1(pentanomial));
        }

        this.parameters = new b1(fieldIdParams);
    }

    public AlgorithmParams(BigInteger p) {
        this.algorithmId = primeFieldType;
        this.parameters = new j(p);
    }

    private AlgorithmParams(
            r seq) {
        this.algorithmId = m.A(seq.y(0));
        this.parameters = seq.y(1).c();
    }

    public static AlgorithmParams getInstance(
            Object obj) {
        if (obj instanceof AlgorithmParams) {
            return (AlgorithmParams) obj;
        }

        if (obj != null) {
            return new AlgorithmParams(r.t(obj));
        }

        return null;
    }

    @Override
    public q c() {
        f v = new f();

        v.a(algorithmId);
        v.a(parameters);

        return new b1(v);
    }

    public m getAlgorithmId() {
        return algorithmId;
    }

    public q getParameters() {
        return parameters;
    }
}
