/*
 * ZipEntry carrying extra header state (version, flags, file time) and an optional owning
 * ZipContainer. applyAesExtra turns an entry into an encrypted one by setting flag bits, version
 * and an extra field, and isEncrypted and isOwnerLocked read those bits back. The static helpers
 * convert between Java milliseconds and the packed MS-DOS date and time used in ZIP headers, in
 * the local zone of Calendar.getInstance.
 */
package app.core;

import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;

public class ExtendedZipEntry extends ZipEntry {
    protected int version;
    protected int flags;
    protected long fileTime;
    private ZipContainer owner;

    public ExtendedZipEntry(String name) {
        super(name);
    }

    /**
     * Copies name, sizes, comment, time and method only; version, flags, fileTime, owner, CRC and
     * extra stay at their defaults.
     */
    public ExtendedZipEntry(ExtendedZipEntry zipEntry) {
        super(zipEntry.getName());
        setCompressedSize(zipEntry.getCompressedSize());
        setSize(zipEntry.getSize());
        setComment(zipEntry.getComment());
        setTime(zipEntry.getTime());
        setMethod(zipEntry.getMethod());
    }

    public ExtendedZipEntry(String name, ZipContainer owner) {
        super(name);
        this.owner = owner;
    }

    public ZipContainer getOwner() {
        return owner;
    }

    public long getDosTime() {
        return millisToDos(getTime());
    }

    /**
     * Compressed size less a fixed 28 bytes; e.g. 1028 gives 1000.
     */
    public long getPayloadSize() {
        return getCompressedSize() - 10 - 16 - 2;
    }

    public int getFlags() {
        return flags;
    }

    public long getFileTime() {
        return fileTime;
    }

    public int getVersion() {
        return version;
    }

    /**
     * CRC is zeroed and bit 0 of flags is set, which isEncrypted tests. The last two extra bytes
     * store the compression method low byte first, so setMethod must be called before this.
     */
    public void applyAesExtra() {
        setCrc(0);
        flags |= 1;
        flags |= (byte) 8;
        version = 99;
        byte[] extra = new byte[]{
                0x01, (byte) 0x99, 0x07, 0x00, // WinZIP AE
                0x02, 0x00, // AE-2
                0x41, 0x45, // AE
                0x03, // 256bit strength
                (byte) (getMethod() & 0xff), (byte) ((getMethod() & 0xff00) >> 8), // Method
        };
        setExtra(extra);
    }

    public boolean isOwnerLocked() {
        return isEncrypted() && owner != null && owner.isLocked();
    }

    public boolean isEncrypted() {
        return (flags & 1) > 0;
    }

    public void setFileTime(long time) {
        fileTime = time;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Fields unpack from the DOS layout: year counted from 1980 in the top seven bits, month 1 to
     * 12, day, hour, minute, and seconds stored halved, so results have two-second resolution.
     * Milliseconds are not set and keep the current time's value.
     */
    public static long dosToMillis(long dosTime) {
        Calendar cal = Calendar.getInstance();
        int year = (int) ((dosTime >> 25) & 0x7f) + 1980;
        int month = (int) ((dosTime >> 21) & 0x0f) - 1;
        int day = (int) (dosTime >> 16) & 0x1f;
        int hour = (int) (dosTime >> 11) & 0x1f;
        int minute = (int) (dosTime >> 5) & 0x3f;
        int second = (int) (dosTime << 1) & 0x3e;
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);

        return cal.getTime().getTime();
    }

    public static long millisToDos(long time) {
        Date date = new Date(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // Dates before 1980 cannot be encoded and get a fixed value.
        if (year < 1980) {
            return 33 << 16;
        }
        // Example: 2000-03-15 10:30:21 packs 20<<25, 3<<21, 15<<16, 10<<11, 30<<5 and 21>>1 = 10,
        // dropping the odd second.
        long value = ((year - 1980) << 25) | ((cal.get(Calendar.MONTH) + 1) << 21)
                | (cal.get(Calendar.DATE) << 16) | (cal.get(Calendar.HOUR_OF_DAY) << 11)
                | (cal.get(Calendar.MINUTE) << 5) | (cal.get(Calendar.SECOND) >> 1);
        return value;
    }
}
