/*
 * Object identifier constants named for ANSI X9.62, X9.42 and X9.44 arcs plus DSA identifiers,
 * most built from a root with branch(). Interface fields initialize in declaration order, and each
 * static helper runs inside that order when its field is set. A helper returns one constant and
 * creates further arcs that it discards. Moving a constant below a helper that reads it would
 * leave the helper reading null.
 */
package app.core;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface EcOids {
    /**
     * branch() appends the given arcs to this identifier and returns a new one, so every constant
     * derived from it starts with 1.2.840.10045.
     */
    ASN1ObjectIdentifier ansiX962 = new ASN1ObjectIdentifier("1.2.840.10045");
    ASN1ObjectIdentifier ansiX962KeyType = ansiX962.branch("1");
    ASN1ObjectIdentifier primeFieldType = ansiX962KeyType.branch("1");
    ASN1ObjectIdentifier characteristicTwoFieldType = ansiX962KeyType.branch("2");
    /**
     * Resolves to 1.2.840.10045.1.2.3.2: characteristicTwoFieldType is 1.2.840.10045.1.2 and the
     * helper appends 3.2.
     */
    ASN1ObjectIdentifier trinomialBasis = branchTrinomialBasis();

    // The helper methods below also create sibling arcs that are not kept as constants.
    static ASN1ObjectIdentifier branchTrinomialBasis() {
        characteristicTwoFieldType.branch("3.1");
        return characteristicTwoFieldType.branch("3.2");
    }

    ASN1ObjectIdentifier characteristicTwoCurves = characteristicTwoFieldType.branch("3.3");
    ASN1ObjectIdentifier ansiX962Signatures = ansiX962.branch("4");
    /**
     * publicKeyType is a sibling of ansiX962Signatures under the root, 1.2.840.10045.2, so
     * ecPublicKey becomes 1.2.840.10045.2.1.
     */
    ASN1ObjectIdentifier publicKeyType = branchPublicKeyType();

    static ASN1ObjectIdentifier branchPublicKeyType() {
        ansiX962Signatures.branch("1");
        return ansiX962.branch("2");
    }

    ASN1ObjectIdentifier ecPublicKey = publicKeyType.branch("1");
    ASN1ObjectIdentifier ecdsaSignatures = ansiX962Signatures.branch("3");
    /**
     * ellipticCurves is 1.2.840.10045.3; binaryCurves and primeCurves hang off it as arcs 0 and 1.
     */
    ASN1ObjectIdentifier ellipticCurves = branchEllipticCurves();

    static ASN1ObjectIdentifier branchEllipticCurves() {
        ecdsaSignatures.branch("1");
        ecdsaSignatures.branch("2");
        ecdsaSignatures.branch("3");
        ecdsaSignatures.branch("4");
        return ansiX962.branch("3");
    }

    ASN1ObjectIdentifier binaryCurves = ellipticCurves.branch("0");
    ASN1ObjectIdentifier c2pnb163v1 = binaryCurves.branch("1");
    ASN1ObjectIdentifier c2pnb163v2 = binaryCurves.branch("2");
    ASN1ObjectIdentifier c2pnb163v3 = binaryCurves.branch("3");
    ASN1ObjectIdentifier c2pnb176w1 = binaryCurves.branch("4");
    ASN1ObjectIdentifier c2tnb191v1 = binaryCurves.branch("5");
    ASN1ObjectIdentifier c2tnb191v2 = binaryCurves.branch("6");
    ASN1ObjectIdentifier c2tnb191v3 = binaryCurves.branch("7");
    /**
     * Arcs 8 and 9 under binaryCurves get no constant; c2pnb208w1 is 1.2.840.10045.3.0.10.
     */
    ASN1ObjectIdentifier c2pnb208w1 = branchC2pnb208w1();

    static ASN1ObjectIdentifier branchC2pnb208w1() {
        binaryCurves.branch("8");
        binaryCurves.branch("9");
        return binaryCurves.branch("10");
    }

    ASN1ObjectIdentifier c2tnb239v1 = binaryCurves.branch("11");
    ASN1ObjectIdentifier c2tnb239v2 = binaryCurves.branch("12");
    ASN1ObjectIdentifier c2tnb239v3 = binaryCurves.branch("13");
    /**
     * Likewise arcs 14 and 15 are skipped and c2pnb272w1 is arc 16.
     */
    ASN1ObjectIdentifier c2pnb272w1 = branchC2pnb272w1();

    static ASN1ObjectIdentifier branchC2pnb272w1() {
        binaryCurves.branch("14");
        binaryCurves.branch("15");
        return binaryCurves.branch("16");
    }

    ASN1ObjectIdentifier c2pnb304w1 = binaryCurves.branch("17");
    ASN1ObjectIdentifier c2tnb359v1 = binaryCurves.branch("18");
    ASN1ObjectIdentifier c2pnb368w1 = binaryCurves.branch("19");
    ASN1ObjectIdentifier c2tnb431r1 = binaryCurves.branch("20");
    ASN1ObjectIdentifier primeCurves = ellipticCurves.branch("1");
    ASN1ObjectIdentifier prime192v1 = primeCurves.branch("1");
    ASN1ObjectIdentifier prime192v2 = primeCurves.branch("2");
    ASN1ObjectIdentifier prime192v3 = primeCurves.branch("3");
    ASN1ObjectIdentifier prime239v1 = primeCurves.branch("4");
    ASN1ObjectIdentifier prime239v2 = primeCurves.branch("5");
    ASN1ObjectIdentifier prime239v3 = primeCurves.branch("6");
    ASN1ObjectIdentifier prime256v1 = primeCurves.branch("7");
    /**
     * These and the later roots are built from full strings rather than from the X9.62 root.
     */
    ASN1ObjectIdentifier dsaAlgorithm = new ASN1ObjectIdentifier("1.2.840.10040.4.1");
    ASN1ObjectIdentifier dsaSha1Signature = new ASN1ObjectIdentifier("1.2.840.10040.4.3");
    ASN1ObjectIdentifier secgCurveArc = new ASN1ObjectIdentifier("1.3.133.16.840.63.0");
    /**
     * ansiX942 is the root 1.2.840.10046; dhPublicNumber appends two arcs, 2.1, in one branch
     * call.
     */
    ASN1ObjectIdentifier ansiX942 = branchAnsiX942();

    static ASN1ObjectIdentifier branchAnsiX942() {
        secgCurveArc.branch("2");
        secgCurveArc.branch("3");
        secgCurveArc.branch("16");
        return new ASN1ObjectIdentifier("1.2.840.10046");
    }

    ASN1ObjectIdentifier dhPublicNumber = ansiX942.branch("2.1");
    ASN1ObjectIdentifier ansiX942Schemes = ansiX942.branch("3");
    /**
     * ansiX944 is another separate root, and ansiX944Components is its arc 1.
     */
    ASN1ObjectIdentifier ansiX944 = branchAnsiX944();

    static ASN1ObjectIdentifier branchAnsiX944() {
        ansiX942Schemes.branch("1");
        ansiX942Schemes.branch("2");
        ansiX942Schemes.branch("3");
        ansiX942Schemes.branch("4");
        ansiX942Schemes.branch("5");
        ansiX942Schemes.branch("6");
        ansiX942Schemes.branch("7");
        ansiX942Schemes.branch("8");
        return new ASN1ObjectIdentifier("1.3.133.16.840.9.44");
    }

    ASN1ObjectIdentifier ansiX944Components = ansiX944.branch("1");
    /**
     * Kept only so branchKdfArcs runs during initialization; its value is always true.
     */
    boolean kdfArcsBranched = branchKdfArcs();

    static boolean branchKdfArcs() {
        ansiX944Components.branch("1");
        ansiX944Components.branch("2");
        return true;
    }
}
