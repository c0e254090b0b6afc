package com.pelvorix.fs.impl.ftp;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * ftp://, ftps:// (TLS from the start) and ftpes:// (AUTH TLS) servers through commons-net, one
 * passive-mode session an operation; no user name logs in as "anonymous".
 */
public class FtpFileSystem extends RemoteFileSystem {

    private static final int TIMEOUT = 15000;

    private FTPClient connect(String path) throws FileSystemException {
        FTPClient client = PathUtils2.isFtpsPath(path) ? new FTPSClient(true)
                : PathUtils2.isFtpesPath(path) ? new FTPSClient(false) : new FTPClient();
        if (client instanceof FTPSClient) {
            ((FTPSClient) client).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
        client.setConnectTimeout(TIMEOUT);
        client.setDefaultTimeout(TIMEOUT);
        client.setControlEncoding("UTF-8");
        try {
            client.connect(PathUtils2.getHost(path), port(path, PathUtils2.isFtpsPath(path) ? 990 : 21));
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                throw new IOException("Refused: " + client.getReplyString());
            }
        } catch (IOException e) {
            close(client);
            throw new FileSystemException("Cannot reach " + PathUtils2.getHost(path), e);
        }
        try {
            if (client instanceof FTPSClient) {
                ((FTPSClient) client).execPBSZ(0);
                ((FTPSClient) client).execPROT("P");
            }
            String user = PathUtils2.getUserName(path);
            String password = PathUtils2.getPassword(path);
            if (!client.login(user == null || user.isEmpty() ? "anonymous" : user, password == null ? "" : password)) {
                throw new IOException("Login refused: " + client.getReplyString());
            }
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            return client;
        } catch (IOException e) {
            close(client);
            throw new FileSystemException("Login failed on " + PathUtils2.getHost(path), e);
        }
    }

    private static void close(FTPClient client) {
        try {
            if (client.isConnected()) {
                client.logout();
            }
        } catch (IOException ignored) {
        }
        try {
            client.disconnect();
        } catch (IOException ignored) {
        }
    }

    private static FileObject entry(String path, FTPFile file) {
        BaseFileObject entry = new BaseFileObject(path, file.isDirectory() ? FileType.FOLDER : FileType.FILE);
        entry.setLength(file.getSize());
        if (file.getTimestamp() != null) {
            entry.setLastModified(file.getTimestamp().getTimeInMillis());
        }
        return entry;
    }

    @Override
    public List<FileObject> listFiles(FileObject folder, FileObjectFilter filter, TypedMap typedMap) throws FileSystemException {
        FTPClient client = connect(folder.getPath());
        try {
            FTPFile[] files = client.listFiles(remote(folder.getPath()));
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                throw new FileSystemException("Cannot list " + remote(folder.getPath()) + ": " + client.getReplyString());
            }
            List<FileObject> list = new ArrayList<>();
            for (FTPFile file : files) {
                if (file == null || ".".equals(file.getName()) || "..".equals(file.getName())) {
                    continue;
                }
                FileObject entry = entry(child(folder, file.getName()), file);
                if (filter == null || filter.accept(entry)) {
                    list.add(entry);
                }
            }
            return list;
        } catch (IOException e) {
            throw new FileSystemException("Cannot list " + folder.getPath(), e);
        } finally {
            close(client);
        }
    }

    @Override
    public FileObject getFileInfo(String path) throws FileSystemException {
        String remote = remote(path);
        if ("/".equals(remote)) {
            return new BaseFileObject(path, FileType.FOLDER);
        }
        FTPClient client = connect(path);
        try {
            String name = remote.substring(remote.lastIndexOf('/') + 1);
            for (FTPFile file : client.listFiles(parentOf(remote))) {
                if (file != null && name.equals(file.getName())) {
                    return entry(path, file);
                }
            }
            return null;
        } catch (IOException e) {
            throw new FileSystemException("Cannot read " + path, e);
        } finally {
            close(client);
        }
    }

    @Override
    public boolean delete(String path) throws FileSystemException {
        FileObject info = getFileInfo(path);
        if (info == null) {
            throw new FileSystemException("No such file: " + path);
        }
        FTPClient client = connect(path);
        try {
            return deleteTree(client, remote(path), info.getFileType().isDirectory());
        } catch (IOException e) {
            throw new FileSystemException("Cannot delete " + path, e);
        } finally {
            close(client);
        }
    }

    private static boolean deleteTree(FTPClient client, String remote, boolean folder) throws IOException {
        if (!folder) {
            return client.deleteFile(remote);
        }
        for (FTPFile file : client.listFiles(remote)) {
            if (file != null && !".".equals(file.getName()) && !"..".equals(file.getName())) {
                deleteTree(client, remote + "/" + file.getName(), file.isDirectory());
            }
        }
        return client.removeDirectory(remote);
    }

    @Override
    public boolean mkdir(String path) throws FileSystemException {
        FTPClient client = connect(path);
        try {
            return client.makeDirectory(remote(path));
        } catch (IOException e) {
            throw new FileSystemException("Cannot create " + path, e);
        } finally {
            close(client);
        }
    }

    @Override
    public boolean rename(String from, String to) throws FileSystemException {
        FTPClient client = connect(from);
        try {
            return client.rename(remote(from), remote(to));
        } catch (IOException e) {
            throw new FileSystemException("Cannot rename " + from, e);
        } finally {
            close(client);
        }
    }

    @Override
    public InputStream openInputStream(String path) throws FileSystemException {
        final FTPClient client = connect(path);
        try {
            InputStream in = client.retrieveFileStream(remote(path));
            if (in == null) {
                throw new IOException(client.getReplyString());
            }
            return new FilterInputStream(in) {
                @Override
                public void close() throws IOException {
                    super.close();
                    client.completePendingCommand();
                    FtpFileSystem.close(client);
                }
            };
        } catch (IOException e) {
            close(client);
            throw new FileSystemException("Cannot read " + path, e);
        }
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) throws FileSystemException {
        final FTPClient client = connect(path);
        try {
            OutputStream out = append ? client.appendFileStream(remote(path)) : client.storeFileStream(remote(path));
            if (out == null) {
                throw new IOException(client.getReplyString());
            }
            return new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    super.close();
                    boolean stored = client.completePendingCommand();
                    FtpFileSystem.close(client);
                    if (!stored) {
                        throw new IOException("Not stored: " + path);
                    }
                }
            };
        } catch (IOException e) {
            close(client);
            throw new FileSystemException("Cannot write " + path, e);
        }
    }
}
