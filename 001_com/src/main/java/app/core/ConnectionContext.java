/*
 * Holds a host SecurityDescriptor, a transport CacheEntryInfo and a connection name, set once by a
 * package-private constructor that only app.core can call. The getters return the stored
 * references unchanged.
 */
package app.core;

public class ConnectionContext implements Asn1Element {

    private SecurityDescriptor host;
    private CacheEntryInfo transport;
    private String name;

    ConnectionContext(SecurityDescriptor host2, CacheEntryInfo transport2, DownstreamSettings downstream, ShadowingSettings shadowing, ConnectionParameters parameters, VcbSettings vcb, ReservedSettings reserved, UpdateSettings updates, String name2) {
        this.host = host2;
        this.transport = transport2;
        this.name = name2;
    }

    public SecurityDescriptor getHost() {
        return this.host;
    }

    public String getName() {
        return this.name;
    }

    public CacheEntryInfo getTransport() {
        return this.transport;
    }
}
