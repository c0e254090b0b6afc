/*
 * Marker interface: extends Asn1Type and declares nothing of its own.
 */
package app.core;

public interface ManagedResource
        extends Asn1Type
{

}
