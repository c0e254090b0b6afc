package app.core;

public class ProbeResult {
    public int index;
    public String name;
    public ScanType parent;
    public int size;
    public String displayName;
    /** 0 when the probe found what it looked for. */
    public int status;

    /**
     * Both name and displayName start as the second argument.
     */
    public ProbeResult(String str, String str2, ScanType appItem, int i, int i2) {
        this.name = str2;
        this.displayName = str2;
        this.size = i2;
        this.index = i;
        this.parent = appItem;
    }
}
