/*
 * Writes a ZIP archive field by field in little-endian order onto a wrapped stream, counting every
 * byte in bytesWritten. writeEntry records the entry, stores the current offset through
 * setFileTime and writes its local header and name. The caller then writes the entry's data
 * through the write methods. finish must come last: it writes a central header for each recorded
 * entry and the end record, then closes the stream.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

public class ZipArchiveWriter extends OutputStream {

    protected String comment;

    protected int bytesWritten;

    private List<ExtendedZipEntry> entries = new ArrayList<>();

    protected OutputStream out;

    public ZipArchiveWriter(File file) throws IOException {
        this.out = new FileOutputStream(file);
    }

    public ZipArchiveWriter(OutputStream out) {
        this.out = out;
    }

    /**
     * Sizes the array exactly in a first pass, then encodes each char on its own in one to three
     * bytes; e.g. 'é' (0xE9) gives C3 A9 and '中' (0x4E2D) gives E4 B8 AD.
     */
    private static byte[] toUtf8(String value) {
        char[] chars = value.toCharArray();
        int totalLen = chars.length;
        int byteLength = 0;
        for (int i = 0; i < totalLen; i++) {
            char c = chars[i];
            if (c <= 0x7F)
                byteLength++;
            else if (c <= 0x7FF)
                byteLength += 2;
            else
                byteLength += 3;
        }
        byte[] result = new byte[byteLength];
        byteLength = 0;
        for (int i = 0; i < totalLen; i++) {
            char c = chars[i];
            if (c <= 0x7F) {
                result[byteLength++] = (byte) c;
            } else if (c <= 0x7FF) {
                result[byteLength++] = (byte) (0xC0 | (c >> 6));
                result[byteLength++] = (byte) (0x80 | (c & 0x3F));
            } else {
                result[byteLength++] = (byte) (0xE0 | (c >> 12));
                result[byteLength++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                result[byteLength++] = (byte) (0x80 | (c & 0x3F));
            }
        }
        return result;
    }

    public void finish() throws IOException {
        // The central headers start at the current count, and their size is the count difference
        // afterward; both values go into the end record after the two zero disk numbers and the
        // entry count written twice.
        int offset = bytesWritten;
        for (ExtendedZipEntry entry : entries) {
            writeCentralHeader(entry);
        }
        final int sizeOfCentralDirectory = bytesWritten - offset;
        writeUInt32(0x06054b50L);
        writeUInt16(0);
        writeUInt16(0);
        // writeUInt16 keeps only the low 16 bits, so more than 65535 entries wrap around.
        writeUInt16(entries.size());
        writeUInt16(entries.size());
        writeUInt32(sizeOfCentralDirectory);
        writeUInt32(offset);
        byte[] bytes;
        if (comment != null) {
            bytes = comment.getBytes();
        } else {
            bytes = new byte[0];
        }
        writeUInt16(bytes.length);
        if (bytes.length > 0) {
            write(bytes);
        }
        // The wrapped stream is closed here, so nothing may be written after finish.
        out.close();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    public void writeEntry(ExtendedZipEntry entry) throws IOException {
        entries.add(entry);
        // The offset of this entry's header is kept through setFileTime, and writeCentralHeader
        // writes it back from getFileTime.
        entry.setFileTime(bytesWritten);
        writeUInt32(0x04034b50);
        writeLocalHeader(entry);
        byte[] name = toUtf8(entry.getName());
        write(name);
        writeExtra(entry);
    }

    protected void writeCentralHeader(ExtendedZipEntry entry) throws IOException {
        writeUInt32(0x02014b50);
        writeUInt16(20);
        // Reuses the local header's fields so both copies of an entry agree, then writes zero for
        // the comment length, the disk, and the internal and external attributes before the
        // offset.
        writeLocalHeader(entry);
        writeUInt16(0);
        writeUInt16(0);
        writeUInt16(0);
        writeUInt32(0);
        writeUInt32(entry.getFileTime());
        byte[] name = toUtf8(entry.getName());
        write(name);
        writeExtra(entry);
    }

    protected void writeExtra(ZipEntry entry) throws IOException {
        byte[] extra = entry.getExtra();
        if (extra != null) {
            write(extra);
        }
    }

    protected void writeLocalHeader(ExtendedZipEntry entry) throws IOException {
        writeUInt16(20); // version
        writeUInt16(entry.getFlags());
        writeUInt16(entry.getVersion());
        writeUInt32(entry.getDosTime());
        writeUInt32(entry.getCrc());
        // Sizes are cast to int and written as 32 bits, so only the low 32 bits survive.
        writeUInt32((int) entry.getCompressedSize());
        writeUInt32((int) entry.getSize());
        // The name is re-encoded here, so this length matches the bytes that writeEntry and
        // writeCentralHeader write afterward.
        writeUInt16(toUtf8(entry.getName()).length);
        if (entry.getExtra() != null) {
            writeUInt16(entry.getExtra().length);
        } else {
            writeUInt16(0);
        }
    }

    public void writeUInt32(long value) throws IOException {
        out.write((int) ((value >>> 0) & 0xFF));
        out.write((int) ((value >>> 8) & 0xFF));
        out.write((int) ((value >>> 16) & 0xFF));
        out.write((int) ((value >>> 24) & 0xFF));
        bytesWritten += 4;
    }

    public void writeUInt16(int value) throws IOException {
        out.write(value >>> 0 & 0xFF);
        out.write(value >>> 8 & 0xFF);
        bytesWritten += 2;
    }

    @Override
    public void write(byte[] data) throws IOException {
        out.write(data);
        bytesWritten += data.length;
    }

    @Override
    public void write(byte[] data, int offset, int count) throws IOException {
        out.write(data, offset, count);
        bytesWritten += count;
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        bytesWritten += 1;
    }
}
