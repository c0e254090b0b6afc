/*
 * Writes data into a zip archive through OutputSink calls: putEntry opens a named entry, write
 * appends bytes to it, closeEntry ends it, and close finishes the archive and closes the given
 * stream.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipStreamWriter implements OutputSink {

    public ZipStreamWriter(OutputStream file, int level) {
        zipStream = new ZipOutputStream(file);

        // -1 keeps ZipOutputStream's default level; any other value goes to setLevel, which throws
        // IllegalArgumentException for a level Deflater does not accept.
        if (level != -1) {
            zipStream.setLevel(level);
        }
    }

    ZipOutputStream zipStream;

    @Override
    public void closeEntry() throws IOException {
        zipStream.closeEntry();
    }

    @Override
    public void putEntry(String path) throws IOException {
        ZipEntry entry = new ZipEntry(path);
        // putNextEntry closes any entry still open first, and a path already used in this archive
        // makes it throw a ZipException.
        zipStream.putNextEntry(entry);
    }

    @Override
    public void close() throws IOException {
        zipStream.close();
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        zipStream.write(data, offset, length);
    }
}
