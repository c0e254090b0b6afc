package com.pelvorix.android.pop.app.editor;

import com.pelvorix.fs.impl.local.EstoolClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A FileAccessor over a file that only the root helper service reaches (EstoolClient's read
 * sessions and streams).
 */
public class FileUtil extends FileAccessor {
    private final File file;
    private Object session;

    public FileUtil(File file) {
        this.file = file;
        session = EstoolClient.openRequest(file.getAbsolutePath());
    }

    private Object open() throws IOException {
        if (session == null) {
            throw new FileNotFoundException(file.getPath());
        }
        return session;
    }

    @Override
    public void close() {
        if (session != null) {
            EstoolClient.closeSession(session);
            session = null;
        }
    }

    @Override
    public boolean isAvailable() {
        return session != null;
    }

    @Override
    public long getPosition() throws IOException {
        return EstoolClient.seekRead(open(), 0, 1);
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public void seek(long offset) throws IOException {
        EstoolClient.seekRead(open(), offset, 0);
    }

    @Override
    public long getLength() throws IOException {
        long position = getPosition();
        long length = EstoolClient.seekRead(open(), 0, 2);
        seek(position);
        return length;
    }

    @Override
    public InputStream openInputStream() {
        return EstoolClient.openInputStream(file.getAbsolutePath());
    }

    @Override
    public OutputStream openOutputStream() {
        return EstoolClient.openOutputStream(file.getAbsolutePath());
    }

    @Override
    public int readBytes(byte[] bytes, int offset, int count) throws IOException {
        return EstoolClient.readChunk(open(), bytes, offset, count);
    }
}
