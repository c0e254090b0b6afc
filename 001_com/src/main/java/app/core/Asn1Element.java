package app.core;

/**
 * Marker interface used to denote elements in an ASN.1 structure.
 */
public interface Asn1Element extends Asn1Type {
}
