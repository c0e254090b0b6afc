/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.lastchange;

/** One state variable's new value in a LastChange event. */
public abstract class EventedValue {
    private final String value;

    protected EventedValue(Object value) {
        this.value = String.valueOf(value);
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getValue() {
        return value;
    }
}
