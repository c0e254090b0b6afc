/* Replacement for Cling 1.x's helper library (org.teleal.common, served by no registry): the members the DLNA code calls. */
package org.teleal.common.util;

/** A media type, type/subtype. */
public class MimeType {
    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
