package app.core;

/**
 * One row of the phone-to-phone transfer history: the file, its kind (1 apps, 2 pictures,
 * 3 music, 4 videos, 5 others), when and with whom it moved, sent (0) or received (1), and the
 * session it belongs to.
 */
public class FileTransferInfo {
    public String filePath;
    public int fileType;
    public long transferTime;
    public String transferUserName;
    public int transferFlag;
    public String timesFlag;
    public String displayName;
}
