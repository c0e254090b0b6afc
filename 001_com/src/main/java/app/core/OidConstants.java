/*
 * Builds a set of ASN.1 object identifiers as interface constants, each derived from nistAlgorithm
 * by branch, so hashAlgorithms.branch("1") gives "2.16.840.1.101.3.4.2.1". Interface fields are
 * static and are initialized in textual order when the interface is first initialized. The static
 * helper methods run during that initialization, so each one may only use fields declared above
 * the field that calls it. The last field, initialized, is always true once the interface has
 * loaded.
 */
package app.core;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants {
    /**
     * Runs from the groupOid initializer, after hashAlgorithms is set, even though it appears
     * earlier in the text; it returns "2.16.840.1.101.3.4.2.7", and only that last branch result
     * is kept.
     */
    static ASN1ObjectIdentifier initGroupOid() {
        hashAlgorithms.branch("5");
        hashAlgorithms.branch("6");
        return hashAlgorithms.branch("7");
    }
    ASN1ObjectIdentifier nistAlgorithm = new ASN1ObjectIdentifier("2.16.840.1.101.3.4");
    /**
     * Must stay above groupOid and signatureOid, whose helpers read it; moving it lower would
     * leave it null when they run.
     */
    ASN1ObjectIdentifier hashAlgorithms = nistAlgorithm.branch("2");
    ASN1ObjectIdentifier algorithmOid1 = hashAlgorithms.branch("1");
    ASN1ObjectIdentifier algorithmOid2 = hashAlgorithms.branch("2");
    ASN1ObjectIdentifier algorithmOid3 = hashAlgorithms.branch("3");
    ASN1ObjectIdentifier algorithmOid4 = hashAlgorithms.branch("4");
    ASN1ObjectIdentifier groupOid = initGroupOid();
    ASN1ObjectIdentifier algorithmOid8 = hashAlgorithms.branch("8");
    ASN1ObjectIdentifier algorithmOid9 = hashAlgorithms.branch("9");
    ASN1ObjectIdentifier algorithmOid10 = hashAlgorithms.branch("10");
    ASN1ObjectIdentifier algorithmOid11 = hashAlgorithms.branch("11");
    ASN1ObjectIdentifier algorithmOid12 = hashAlgorithms.branch("12");
    /**
     * Returns "2.16.840.1.101.3.4.1"; only the final branch result is stored.
     */
    static ASN1ObjectIdentifier initSignatureOid() {
        hashAlgorithms.branch("13");
        hashAlgorithms.branch("14");
        hashAlgorithms.branch("15");
        hashAlgorithms.branch("16");
        return nistAlgorithm.branch("1");
    }
    ASN1ObjectIdentifier signatureOid = initSignatureOid();
    /**
     * Reads signatureOid, so wrapOid must be declared after it; it returns "2.16.840.1.101.3.4.3".
     */
    static ASN1ObjectIdentifier initWrapOid() {
        signatureOid.branch("1");
        signatureOid.branch("2");
        signatureOid.branch("3");
        signatureOid.branch("4");
        signatureOid.branch("5");
        signatureOid.branch("6");
        signatureOid.branch("7");
        signatureOid.branch("8");
        signatureOid.branch("21");
        signatureOid.branch("22");
        signatureOid.branch("23");
        signatureOid.branch("24");
        signatureOid.branch("25");
        signatureOid.branch("26");
        signatureOid.branch("27");
        signatureOid.branch("28");
        signatureOid.branch("41");
        signatureOid.branch("42");
        signatureOid.branch("43");
        signatureOid.branch("44");
        signatureOid.branch("45");
        signatureOid.branch("46");
        signatureOid.branch("47");
        signatureOid.branch("48");
        return nistAlgorithm.branch("3");
    }
    ASN1ObjectIdentifier wrapOid = initWrapOid();
    /**
     * Reads wrapOid, so the initialized field must come after wrapOid; it always returns true.
     */
    static boolean initialize() {
        wrapOid.branch("1");
        wrapOid.branch("2");
        wrapOid.branch("3");
        wrapOid.branch("4");
        wrapOid.branch("5");
        wrapOid.branch("6");
        wrapOid.branch("7");
        wrapOid.branch("8");
        wrapOid.branch("9");
        wrapOid.branch("10");
        wrapOid.branch("11");
        wrapOid.branch("12");
        wrapOid.branch("13");
        wrapOid.branch("14");
        wrapOid.branch("15");
        wrapOid.branch("16");
        return true;
    }

    boolean initialized = initialize();
}
