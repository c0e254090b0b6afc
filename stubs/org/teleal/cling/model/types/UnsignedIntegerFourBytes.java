/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.types;

/** An unsigned UPnP integer of its size. */
public final class UnsignedIntegerFourBytes extends UnsignedVariableInteger {
    public UnsignedIntegerFourBytes(long value) {
        super(new org.jupnp.model.types.UnsignedIntegerFourBytes(value));
    }
}
