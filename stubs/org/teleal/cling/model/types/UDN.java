/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.types;

/** A unique device name (uuid:...). */
public class UDN {
    public final org.jupnp.model.types.UDN udn;

    public UDN(org.jupnp.model.types.UDN udn) {
        this.udn = udn;
    }

    public UDN(String identifier) {
        this(new org.jupnp.model.types.UDN(identifier));
    }

    public static UDN valueOf(String udnString) {
        return new UDN(org.jupnp.model.types.UDN.valueOf(udnString));
    }

    public String getIdentifierString() {
        return udn.getIdentifierString();
    }

    @Override
    public String toString() {
        return udn.toString();
    }
}
