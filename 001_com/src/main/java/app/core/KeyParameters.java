/*
 * Builds elliptic-curve domain parameters by passing a curve definition, public point, order,
 * cofactor and seed to CurveDomainParameters.
 */
package app.core;

import java.math.BigInteger;

public class KeyParameters extends CurveDomainParameters {
    public KeyParameters(
            org.bouncycastle.asn1.m algorithm,
            CurveDefinition params,
            CurvePoint publicPoint,
            BigInteger order,
            BigInteger cofactor,
            byte[] seed) {
        super(params, publicPoint, order, cofactor, seed);

    }
}
