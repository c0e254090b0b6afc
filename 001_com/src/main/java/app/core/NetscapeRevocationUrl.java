/*
 * Builds a u0 from the d() value of another u0, and puts a fixed label in front of that value when
 * printed.
 */
package app.core;

public class NetscapeRevocationUrl extends org.bouncycastle.asn1.u0 {

    public NetscapeRevocationUrl(org.bouncycastle.asn1.u0 str) {
        super(str.d());
    }

    @Override
    public String toString() {
        return "NetscapeRevocationURL: " + this.d();
    }
}
