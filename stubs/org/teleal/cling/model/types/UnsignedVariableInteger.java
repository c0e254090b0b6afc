/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.model.types;

/** An unsigned UPnP integer over jUPnP's, which checks its range. Equal values are equal keys. */
public abstract class UnsignedVariableInteger {
    private final org.jupnp.model.types.UnsignedVariableInteger value;

    protected UnsignedVariableInteger(org.jupnp.model.types.UnsignedVariableInteger value) {
        this.value = value;
    }

    public Long getValue() {
        return value.getValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getValue().equals(((UnsignedVariableInteger) o).getValue());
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
