package com.pelvorix.android.pop.app.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A FileAccessor over a file the app reaches itself. A file that can't be opened leaves the
 * accessor unavailable, and reading it throws FileNotFoundException.
 */
public class DirectFileAccessor extends FileAccessor {
    private final File file;
    private RandomAccessFile randomAccessFile;

    /**
     * @param mode RandomAccessFile's mode; null reads.
     */
    public DirectFileAccessor(File file, String mode) {
        this.file = file;
        try {
            randomAccessFile = new RandomAccessFile(file, mode == null ? "r" : mode);
        } catch (IOException e) {
            randomAccessFile = null;
        }
    }

    private RandomAccessFile open() throws IOException {
        if (randomAccessFile == null) {
            throw new FileNotFoundException(file.getPath());
        }
        return randomAccessFile;
    }

    @Override
    public void close() throws IOException {
        if (randomAccessFile != null) {
            randomAccessFile.close();
            randomAccessFile = null;
        }
    }

    @Override
    public boolean isAvailable() {
        return randomAccessFile != null;
    }

    @Override
    public long getPosition() throws IOException {
        return open().getFilePointer();
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public void seek(long offset) throws IOException {
        open().seek(offset);
    }

    @Override
    public long getLength() throws IOException {
        return open().length();
    }

    @Override
    public InputStream openInputStream() {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public OutputStream openOutputStream() {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int readBytes(byte[] bytes, int offset, int count) throws IOException {
        return open().read(bytes, offset, count);
    }
}
