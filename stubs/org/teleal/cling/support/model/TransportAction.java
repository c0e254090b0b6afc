/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.model;

/** The transport actions a renderer offers in a state. */
public enum TransportAction {
    Play, Stop, Pause, Seek
}
