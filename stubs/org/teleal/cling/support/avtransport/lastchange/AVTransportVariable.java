/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.avtransport.lastchange;

import java.net.URI;

import org.teleal.cling.support.lastchange.EventedValue;
import org.teleal.cling.support.model.TransportAction;

/** AVTransport's evented state variables. */
public class AVTransportVariable {
    public static class TransportState extends EventedValue {
        public TransportState(org.teleal.cling.support.model.TransportState value) {
            super(value);
        }
    }

    public static class CurrentTransportActions extends EventedValue {
        public CurrentTransportActions(TransportAction[] value) {
            super(join(value));
        }
    }

    public static class AVTransportURI extends EventedValue {
        public AVTransportURI(URI value) {
            super(value);
        }
    }

    public static class CurrentTrackURI extends EventedValue {
        public CurrentTrackURI(URI value) {
            super(value);
        }
    }

    private static String join(TransportAction[] actions) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; actions != null && i < actions.length; i++) {
            sb.append(i > 0 ? "," : "").append(actions[i]);
        }
        return sb.toString();
    }
}
