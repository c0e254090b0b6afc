/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.types;

/** An unsigned UPnP integer; jUPnP checks its range. Equal values are equal keys. */
public final class UnsignedIntegerFourBytes {
    private final org.jupnp.model.types.UnsignedIntegerFourBytes value;

    public UnsignedIntegerFourBytes(long value) {
        this.value = new org.jupnp.model.types.UnsignedIntegerFourBytes(value);
    }

    public Long getValue() {
        return value.getValue();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnsignedIntegerFourBytes && getValue().equals(((UnsignedIntegerFourBytes) o).getValue());
    }

    @Override
    public int hashCode() {
        return getValue().hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
