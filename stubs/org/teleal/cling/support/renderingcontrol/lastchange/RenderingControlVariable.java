/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.renderingcontrol.lastchange;

import org.teleal.cling.support.lastchange.EventedValue;

/** RenderingControl's evented state variables (the Master channel's). */
public class RenderingControlVariable {
    public static class Volume extends EventedValue {
        public Volume(ChannelVolume value) {
            super(value.volume);
        }
    }

    public static class Mute extends EventedValue {
        public Mute(ChannelMute value) {
            super(value.mute ? "1" : "0");
        }
    }
}
