package app.core;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.adb.AdbConnector;
import com.pelvorix.fs.impl.adb.AdbFile;
import com.pelvorix.fs.impl.adb.AdbWrappedFile;
import com.pelvorix.fs.impl.ftp.RemoteFileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import dadb.AdbStream;
import dadb.Dadb;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;

/**
 * adb:// paths ("adb://host:port/sdcard/..."): folders are listed and files looked up through the
 * device's sync service (LIST, STAT), read and written through dadb's pull and push, and removed,
 * renamed or made with the device's shell (rm, mv, mkdir).
 */
public class AdbFileSystem extends RemoteFileSystem {
    private static final AdbFileSystem instance = new AdbFileSystem();

    public static AdbFileSystem getInstance() {
        return instance;
    }

    private static void request(BufferedSink sink, String id, String arg) throws IOException {
        byte[] data = arg.getBytes(StandardCharsets.UTF_8);
        sink.writeUtf8(id).writeIntLe(data.length).write(data).flush();
    }

    private static AdbConnector.AdbEntry entry(String path, String name, int mode, long size, long time) {
        AdbConnector.AdbEntry entry = new AdbConnector.AdbEntry();
        entry.path = path;
        entry.name = name;
        entry.remotePath = remote(path);
        entry.permissions = mode;
        entry.size = size;
        entry.modifiedTime = time * 1000;
        return entry;
    }

    private static FileObject file(AdbConnector.AdbEntry entry) {
        return entry.isDirectory() ? new AdbWrappedFile(new AdbFileObject(entry)) : new AdbFile(entry);
    }

    @Override
    public List<FileObject> listFiles(FileObject folder, FileObjectFilter filter, TypedMap typedMap) throws FileSystemException {
        try (Dadb dadb = AdbConnector.connect(folder.getPath()); AdbStream sync = dadb.open("sync:")) {
            request(sync.getSink(), "LIST", remote(folder.getPath()));
            BufferedSource in = sync.getSource();
            List<FileObject> files = new ArrayList<>();
            while (true) {
                String id = in.readUtf8(4);
                int mode = in.readIntLe();
                long size = in.readIntLe() & 0xffffffffL;
                long time = in.readIntLe() & 0xffffffffL;
                String name = in.readUtf8(in.readIntLe());
                if (!"DENT".equals(id)) {
                    break;
                }
                if (".".equals(name) || "..".equals(name)) {
                    continue;
                }
                FileObject file = file(entry(child(folder, name), name, mode, size, time));
                if (filter == null || filter.accept(file)) {
                    files.add(file);
                }
            }
            request(sync.getSink(), "QUIT", "");
            return files;
        } catch (Exception e) {
            throw new FileSystemException("Cannot list " + folder.getPath(), e);
        }
    }

    @Override
    public FileObject getFileInfo(String path) throws FileSystemException {
        try (Dadb dadb = AdbConnector.connect(path); AdbStream sync = dadb.open("sync:")) {
            request(sync.getSink(), "STAT", remote(path));
            BufferedSource in = sync.getSource();
            in.readUtf8(4);
            int mode = in.readIntLe();
            long size = in.readIntLe() & 0xffffffffL;
            long time = in.readIntLe() & 0xffffffffL;
            request(sync.getSink(), "QUIT", "");
            return mode == 0 ? null : file(entry(path, PathUtils2.getFileName(path), mode, size, time));
        } catch (Exception e) {
            throw new FileSystemException("Cannot read " + path, e);
        }
    }

    /** Runs a command in the device's shell; true when it ends with 0. */
    private static boolean shell(String path, String command) throws FileSystemException {
        try (Dadb dadb = AdbConnector.connect(path)) {
            return dadb.shell(command).getExitCode() == 0;
        } catch (Exception e) {
            throw new FileSystemException("Cannot run " + command, e);
        }
    }

    private static String quote(String path) {
        return "'" + remote(path).replace("'", "'\\''") + "'";
    }

    @Override
    public boolean delete(String path) throws FileSystemException {
        return shell(path, "rm -r " + quote(path));
    }

    @Override
    public boolean mkdir(String path) throws FileSystemException {
        return shell(path, "mkdir -p " + quote(path));
    }

    @Override
    public boolean rename(String from, String to) throws FileSystemException {
        return shell(from, "mv " + quote(from) + " " + quote(to));
    }

    @Override
    public InputStream openInputStream(String path) throws FileSystemException {
        try (Dadb dadb = AdbConnector.connect(path)) {
            Buffer content = new Buffer();
            dadb.pull(content, remote(path));
            return new ByteArrayInputStream(content.readByteArray());
        } catch (Exception e) {
            throw new FileSystemException("Cannot read " + path, e);
        }
    }

    /** The bytes written go to the device in one push when the stream is closed. */
    @Override
    public OutputStream openOutputStream(final String path, boolean append) throws FileSystemException {
        if (append) {
            throw new FileSystemException("ADB can't append: " + path);
        }
        return new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                try (Dadb dadb = AdbConnector.connect(path)) {
                    dadb.push(new Buffer().write(toByteArray()), remote(path), 0644, System.currentTimeMillis());
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        };
    }
}
