package app.core;

/**
 * A file the automatic backup copied: its source path and when the copy ended.
 */
public class TransferRecord {
    public String fullPath;
    public long upTime;

    public TransferRecord(String fullPath, long upTime) {
        this.fullPath = fullPath;
        this.upTime = upTime;
    }
}
