/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.transport.spi;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The addresses the stack binds to, over jUPnP's factory. */
public class NetworkAddressFactory {
    private final org.jupnp.transport.spi.NetworkAddressFactory factory;

    public NetworkAddressFactory(org.jupnp.transport.spi.NetworkAddressFactory factory) {
        this.factory = factory;
    }

    public InetAddress[] getBindAddresses() {
        List<InetAddress> list = new ArrayList<InetAddress>();
        for (Iterator<InetAddress> it = factory.getBindAddresses(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list.toArray(new InetAddress[0]);
    }
}
