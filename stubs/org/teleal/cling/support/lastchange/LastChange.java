/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.lastchange;

import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Collects the state changes of a service's instances until they are fired as one LastChange
 * event; a null value is skipped.
 */
public class LastChange {
    private final LastChangeParser parser;
    private final Map<Long, Map<String, String>> pending = new TreeMap<Long, Map<String, String>>();

    public LastChange(LastChangeParser parser) {
        this.parser = parser;
    }

    public synchronized void setEventedValue(UnsignedIntegerFourBytes instanceId, EventedValue... values) {
        Map<String, String> instance = pending.get(instanceId.getValue());
        if (instance == null) {
            instance = new LinkedHashMap<String, String>();
            pending.put(instanceId.getValue(), instance);
        }
        for (EventedValue value : values) {
            if (value != null) {
                instance.put(value.getName(), value.getValue());
            }
        }
    }

    /** The changes collected since the last event, as a LastChange event (what a new subscriber is sent). */
    @Override
    public synchronized String toString() {
        return parser.toXml(pending);
    }

    /** Fires the collected changes as the LastChange property and starts afresh; nothing is fired without changes. */
    public synchronized void fire(PropertyChangeSupport support) {
        if (pending.isEmpty()) {
            return;
        }
        String event = parser.toXml(pending);
        pending.clear();
        support.firePropertyChange("LastChange", null, event);
    }
}
