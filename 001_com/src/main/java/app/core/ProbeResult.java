package app.core;

/**
 * Plain holder of one probe outcome in public fields. displayName starts as name, and the
 * constructor leaves status at its default 0.
 */
public class ProbeResult {
    public int index;
    public String name;
    public ScanType parent;
    public int size;
    public String displayName;
    /** 0 when the probe found what it looked for. */
    public int status;

    public ProbeResult(String hostAddress, String name, ScanType appItem, int index, int size) {
        this.name = name;
        this.displayName = name;
        this.size = size;
        this.index = index;
        this.parent = appItem;
    }
}
