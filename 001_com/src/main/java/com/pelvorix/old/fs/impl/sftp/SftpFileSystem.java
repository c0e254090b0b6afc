package com.pelvorix.old.fs.impl.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.ftp.RemoteFileSystem;

import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sftp:// servers through JSch, one SSH session an operation, the entries as SftpFile; the host
 * key a server shows first is kept in the app's known_hosts, and a later key must match it.
 */
public class SftpFileSystem extends RemoteFileSystem {

    private static final int TIMEOUT = 15000;

    private static ChannelSftp connect(String path) throws FileSystemException {
        Session session;
        try {
            JSch jsch = new JSch();
            File knownHosts = new File(FexApplication.getInstance().getFilesDir(), "known_hosts");
            knownHosts.createNewFile();
            jsch.setKnownHosts(knownHosts.getPath());
            session = jsch.getSession(PathUtils2.getUserName(path), PathUtils2.getHost(path), port(path, 22));
            String password = PathUtils2.getPassword(path);
            session.setPassword(password == null ? "" : password);
            // a server met for the first time has its key added; a known one must show the same key
            session.setHostKeyAlias(PathUtils2.getHost(path) + ":" + port(path, 22));
            boolean known = jsch.getHostKeyRepository().getHostKey(session.getHostKeyAlias(), null).length > 0;
            session.setConfig("StrictHostKeyChecking", known ? "yes" : "no");
            session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
        } catch (JSchException | IOException e) {
            throw new FileSystemException("Bad address " + PathUtils2.getHost(path), e);
        }
        try {
            session.connect(TIMEOUT);
        } catch (JSchException e) {
            // JSch wraps a socket failure; anything else is the login
            throw new FileSystemException((e.getCause() != null ? "Cannot reach " : "Login failed on ")
                    + PathUtils2.getHost(path), e.getCause() != null ? e.getCause() : e);
        }
        try {
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(TIMEOUT);
            return channel;
        } catch (JSchException e) {
            session.disconnect();
            throw new FileSystemException("No SFTP on " + PathUtils2.getHost(path), e);
        }
    }

    private static void close(ChannelSftp channel) {
        channel.disconnect();
        try {
            channel.getSession().disconnect();
        } catch (JSchException ignored) {
        }
    }

    private static SftpFile entry(String path, SftpATTRS attrs) {
        return new SftpFile(attrs, path, attrs.isDir() ? PathUtils2.getFileName(path) : null);
    }

    @Override
    public List<FileObject> listFiles(FileObject folder, FileObjectFilter filter, TypedMap typedMap) throws FileSystemException {
        ChannelSftp channel = connect(folder.getPath());
        try {
            List<FileObject> list = new ArrayList<>();
            for (Object o : (Vector<?>) channel.ls(remote(folder.getPath()))) {
                ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) o;
                if (".".equals(e.getFilename()) || "..".equals(e.getFilename())) {
                    continue;
                }
                FileObject entry = entry(child(folder, e.getFilename()), e.getAttrs());
                if (filter == null || filter.accept(entry)) {
                    list.add(entry);
                }
            }
            return list;
        } catch (SftpException e) {
            throw new FileSystemException("Cannot list " + folder.getPath(), e);
        } finally {
            close(channel);
        }
    }

    @Override
    public FileObject getFileInfo(String path) throws FileSystemException {
        ChannelSftp channel = connect(path);
        try {
            return entry(path, channel.stat(remote(path)));
        } catch (SftpException e) {
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return null;
            }
            throw new FileSystemException("Cannot read " + path, e);
        } finally {
            close(channel);
        }
    }

    @Override
    public boolean delete(String path) throws FileSystemException {
        ChannelSftp channel = connect(path);
        try {
            deleteTree(channel, remote(path));
            return true;
        } catch (SftpException e) {
            throw new FileSystemException("Cannot delete " + path, e);
        } finally {
            close(channel);
        }
    }

    private static void deleteTree(ChannelSftp channel, String remote) throws SftpException {
        if (!channel.lstat(remote).isDir()) {
            channel.rm(remote);
            return;
        }
        for (Object o : (Vector<?>) channel.ls(remote)) {
            String name = ((ChannelSftp.LsEntry) o).getFilename();
            if (!".".equals(name) && !"..".equals(name)) {
                deleteTree(channel, remote + "/" + name);
            }
        }
        channel.rmdir(remote);
    }

    @Override
    public boolean mkdir(String path) throws FileSystemException {
        ChannelSftp channel = connect(path);
        try {
            channel.mkdir(remote(path));
            return true;
        } catch (SftpException e) {
            throw new FileSystemException("Cannot create " + path, e);
        } finally {
            close(channel);
        }
    }

    @Override
    public boolean rename(String from, String to) throws FileSystemException {
        ChannelSftp channel = connect(from);
        try {
            channel.rename(remote(from), remote(to));
            return true;
        } catch (SftpException e) {
            throw new FileSystemException("Cannot rename " + from, e);
        } finally {
            close(channel);
        }
    }

    @Override
    public InputStream openInputStream(String path) throws FileSystemException {
        final ChannelSftp channel = connect(path);
        try {
            return new FilterInputStream(channel.get(remote(path))) {
                @Override
                public void close() throws IOException {
                    super.close();
                    SftpFileSystem.close(channel);
                }
            };
        } catch (SftpException e) {
            close(channel);
            throw new FileSystemException("Cannot read " + path, e);
        }
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) throws FileSystemException {
        final ChannelSftp channel = connect(path);
        try {
            OutputStream out = channel.put(remote(path), append ? ChannelSftp.APPEND : ChannelSftp.OVERWRITE);
            return new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    super.close();
                    SftpFileSystem.close(channel);
                }
            };
        } catch (SftpException e) {
            close(channel);
            throw new FileSystemException("Cannot write " + path, e);
        }
    }
}
