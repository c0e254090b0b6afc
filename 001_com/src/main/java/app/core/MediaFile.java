/*
 * Scan item created with a fixed second super argument of 1; it carries a host string and an
 * optional list of offsets.
 */
package app.core;

import java.util.List;

public class MediaFile extends ScanItemBase {

    private final String host;
    private List<Long> offsets;

    /**
     * The index argument is stored as host; offsets stays null until setOffsets is called.
     */
    public MediaFile(int id, String path, String index) {
        super(id, 1, path);
        this.host = index;
    }

    public final String getHost() {
        return host;
    }

    public final List<Long> getOffsets() {
        return offsets;
    }

    public final void setOffsets(List<Long> offsets) {
        this.offsets = offsets;
    }

}
