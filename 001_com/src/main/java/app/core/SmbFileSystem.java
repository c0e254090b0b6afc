package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileInfo;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.ntlm.NtlmException;
import com.hierynomus.protocol.transport.TransportException;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.msfscc.fileinformation.FileBasicInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jcifs.smb.FileEntry;
import jcifs.smb.SmbException;

public class SmbFileSystem {

    private static Map<String, Session> sessions = new HashMap<String, Session>();

    /**
     * Only logs the call; the destination's properties are left unchanged.
     */
    public static void adjustDestFileProperties(String dest, FileObject srcObj) throws FileSystemException {
        Logger.debug("SMB2", "call adjustDestFileProperties");
    }

    /**
     * Converts URL separators to the share's separators, e.g. "a/b/c" becomes "a\b\c".
     */
    private static String toWindowsPath(String relative) {
        return relative.replace('/', '\\');
    }

    // Masks the password in an smb:// URL before it is written to the log.
    private static String hideCredentials(String path) {
        if (path == null) {
            return null;
        }
        return path.replaceFirst("^(smb://[^/@]*?:)[^/]*@", "$1***@");
    }

    /**
     * Credentials and host taken from a URL, handed to getSession for connecting and
     * authenticating.
     */
    private static class ConnectionInfo {
        public String host = null;
        public String domain = null;
        public String user = null;
        public String password = null;
    }

    private static ConnectionInfo parseConnectionInfo(String path) {
        String user = PathUtils2.getUser(path);
        String password = PathUtils2.getPassword(path);
        String domain = PathUtils2.getDomain(path);
        String host = PathUtils2.getHost(path);

        StringBuilder sb = new StringBuilder(path);
        int pos = sb.indexOf("/", "smb://".length());
        if (pos != -1) {
            sb.substring(pos);
        }

        ConnectionInfo info = new ConnectionInfo();
        info.host = host;
        // A missing domain is replaced by "?", and that value is passed as the authentication
        // domain.
        info.domain = domain == null ? "?" : domain;
        info.user = user;
        info.password = password;
        return info;
    }

    /**
     * Returns true only when something was created; an existing folder or file of the requested
     * kind gives false, and every exception becomes a FileSystemException.
     */
    public static boolean createFile(String file, boolean createDirectory) throws FileSystemException {
        Logger.debug("SMB2", "call createFile");

        try {
            String realPath = toRealPath(file);

            SmbShare share = getDiskShare(file);

            if (createDirectory) {
                if (!share.folderExists(realPath)) {
                    share.mkdir(realPath);
                    return true;
                } else {
                    Logger.debug("SMB", "目录已经存在：" + realPath);
                    return false;
                }
            } else {
                if (!share.fileExists(realPath)) {
                    share.createNewFile(realPath);
                    return true;
                } else {
                    Logger.debug("SMB", "文件已经存在：" + realPath);
                    return false;
                }
            }
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Reads the entry's information first to choose between folder and file removal, so a missing
     * path fails inside getFileInformation rather than in the exists checks.
     */
    public static boolean deleteFile(Context context, String file) throws FileSystemException {
        Logger.debug("SMB2", "call deleteFile");

        try {
            String realPath = toRealPath(file);

            SmbShare share = getDiskShare(file);

            FileAllInformation sharedFile = share.getFileInformation(realPath);

            if (sharedFile.getStandardInformation().isDirectory()) {
                if (!share.folderExists(realPath)) {
                    Logger.debug("SMB", "文件夹不存在：" + hideCredentials(file));
                    return false;
                } else {
                    share.rmdir(realPath, true);
                }
            } else {
                if (!share.fileExists(realPath)) {
                    Logger.debug("SMB", "文件不存在：" + realPath);
                    return false;
                } else {
                    share.rm(realPath);
                }
            }
            return true;
        } catch (SMBApiException e) {
            NtStatus status = e.getStatus();
            if (status.getValue() == NtStatus.STATUS_OBJECT_NAME_NOT_FOUND.getValue()) {

                return false;
            } else if (status.getValue() == NtStatus.STATUS_OBJECT_PATH_NOT_FOUND.getValue()) {
                return false;
            }
        } catch (TransportException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }

        return false;
    }

    /**
     * Existence is decided by the kind reported by getFileInformation plus a matching folderExists
     * or fileExists check; not-found statuses thrown by the lookup yield false.
     */
    public static boolean exists(String file) throws FileSystemException {
        Logger.debug("SMB2", "call exists");
        try {
            String realPath = toRealPath(file);

            SmbShare share = getDiskShare(file);

            FileAllInformation sharedFile = share.getFileInformation(realPath);
            if (sharedFile.getStandardInformation().isDirectory()) {
                if (share.folderExists(realPath)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (share.fileExists(realPath)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (SMBApiException e) {
            NtStatus status = e.getStatus();
            if (status.getValue() == NtStatus.STATUS_OBJECT_NAME_NOT_FOUND.getValue()) {

                return false;
            } else if (status.getValue() == NtStatus.STATUS_OBJECT_PATH_NOT_FOUND.getValue()) {
                return false;
            }
        } catch (TransportException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }

        return false;
    }

    /**
     * Fills a FileInfo from one getFileInformation call; folders also get a single-level child
     * count, and files get their size.
     */
    public static FileInfo getFileInfo(String file) throws FileSystemException {
        Logger.debug("SMB2", "call getFileInfo");

        try {
            String realPath = toRealPath(file);

            FileInfo finfo = new FileInfo(file);

            SmbShare share = getDiskShare(file);

            FileAllInformation sharedFile = share.getFileInformation(realPath);

            // The raw attribute bit mask is turned into an EnumSet so single flags can be tested
            // with contains.
            EnumSet<FileAttributes> attrs = ValueEnum.FlagUtils.toEnumSet(sharedFile.getBasicInformation().getFileAttributes(), FileAttributes.class);
            FileBasicInformation basicInfo = sharedFile.getBasicInformation();
            finfo.lastModified = basicInfo.getLastWriteTime().toEpochMillis();
            finfo.createTime = basicInfo.getCreationTime().toEpochMillis();
            finfo.readOnly = attrs.contains(FileAttributes.FILE_ATTRIBUTE_READONLY);
            // Writable is derived only from the read-only attribute, not from share permissions.
            finfo.writable = !finfo.readOnly;
            finfo.hidden = attrs.contains(FileAttributes.FILE_ATTRIBUTE_HIDDEN);

            finfo.isDirectory = sharedFile.getStandardInformation().isDirectory();
            if (finfo.isDirectory) {
               List<FileIdBothDirectoryInformation> children = share.list(realPath);
               Iterator<FileIdBothDirectoryInformation> iterator = children.iterator();
               EnumSet<FileAttributes> childAttrs;
               while (iterator.hasNext()) {
                   FileIdBothDirectoryInformation entry = iterator.next();
                   // Skips the "." and ".." entries so they are not counted as subfolders.
                   if (".".equals(entry.getFileName()) || "..".equals(entry.getFileName())) {
                       continue;
                   }
                   childAttrs = ValueEnum.FlagUtils.toEnumSet(entry.getFileAttributes(), FileAttributes.class);

                   // A child counts as a folder if it has the directory attribute, and as a file
                   // only if it has the archive attribute; children with neither flag are counted
                   // in neither total.
                   if (childAttrs.contains(FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                       finfo.folderCount++;
                   } else if (childAttrs.contains(FileAttributes.FILE_ATTRIBUTE_ARCHIVE)) {
                       finfo.fileCount++;
                   }
               }
            } else {
                finfo.size = sharedFile.getStandardInformation().getEndOfFile();
            }

            return finfo;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Passing -1 as the length makes openFileInputStream use the whole end-of-file size.
     */
    public static InputStream getFileInputStream(String file, long skip) throws FileSystemException {
        Logger.debug("SMB2", "call getFileInputStream, offset:" + skip);
        return openFileInputStream(file, skip, -1);
    }

    /**
     * Returns null rather than throwing when the offset is past the end or any exception occurs,
     * so callers must check for null.
     */
    public static InputStream openFileInputStream(String file, long offset, long len) throws FileSystemException {
        Logger.debug("SMB2", "call getFileInputStream, offset:" + offset);

        try {
            String realPath = toRealPath(file);

            SmbShare share = getDiskShare(file);
            Task task = Task.current();

            long size = 0;
            FileAllInformation sharedFile = share.getFileInformation(realPath);

            // An offset equal to the file size is accepted; only a larger one is rejected, and the
            // current task, if any, is given result code 10 with a message.
            if (offset > sharedFile.getStandardInformation().getEndOfFile()) {
                if (task != null)
                    task.setResult(10, new TaskEvent.MessageResult("offset > filesize", null));
                return null;
            }

            // With len -1 the size handed to SmbInputStream is the full end-of-file value, not the
            // bytes remaining after offset; for a 1000-byte file at offset 400, size is still
            // 1000.
            if (len == -1) {
                size = sharedFile.getStandardInformation().getEndOfFile();
            } else {
                size = len;
            }

            return new SmbInputStream(share, realPath, offset, size);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the end-of-file size for an existing file and 0 for a directory or when fileExists
     * reports false.
     */
    public static long getFileLength(String file) throws FileSystemException {
        Logger.debug("SMB2", "call getFileLength");
        try {
            String realPath = toRealPath(file);

            SmbShare share = getDiskShare(file);
            FileAllInformation sharedFile = share.getFileInformation(realPath);
            if (sharedFile.getStandardInformation().isDirectory()) {
                return 0;
            } else {
                if (share.fileExists(realPath)) {
                    return sharedFile.getStandardInformation().getEndOfFile();
                }
            }
        } catch (TransportException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }

        return 0;
    }

    /**
     * Returns null when any exception occurs, so callers cannot tell a missing entry from a
     * connection failure.
     */
    public static FileObject getFileObject(String file) {
        Logger.debug("SMB2", "call getFileObject:" + hideCredentials(file));
        try {
            String realPath = toRealPath(file);
            // A null relative path means the URL names a host or share root, which is represented
            // as a directory object without querying the server.
            if (realPath == null) {
                return new SmbFileObject(file, true);
            }

            SmbShare share = getDiskShare(file);


            FileAllInformation sharedFile = share.getFileInformation(realPath);

            return new SmbFileObject(sharedFile, file);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Opens for writing at offset 0 and wraps any exception in FileSystemException.
     */
    public static OutputStream getFileOutputStream(String file) throws FileSystemException {

        try {
            return openFileOutputStream(file, 0);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    public static OutputStream openFileOutputStream(String file, long offset) throws FileSystemException {
        Logger.debug("SMB2", "call getFileOutputStream, offset:" + offset);
        try {
            String realPath = toRealPath(file);

            SmbShare share = getDiskShare(file);
            // The share wrapper and the relative path are handed to SmbOutputStream, which writes
            // starting at the given offset.
            return new SmbOutputStream(share, realPath, offset);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    public static String buildSharePrefix(String path) {

        if (TextUtils.isEmpty(path)) {
            return path;
        }

        String user = PathUtils2.getUser(path);
        String password = PathUtils2.getPassword(path);
        String domain = PathUtils2.getDomain(path);
        String host = PathUtils2.getHost(path);

        StringBuilder sb = new StringBuilder("smb://");
        // The domain and its ";" separator are written only when the URL carries a domain.
        if (domain != null) {
            sb.append(domain);
            sb.append(';');
        }

        sb.append(user);
        sb.append(':');
        sb.append(PathUtils2.encode(password));
        sb.append('@');
        sb.append(host);
        sb.append('/');

        return sb.toString();
    }

    private static String toRealPath(String file) {

        if (TextUtils.isEmpty(file)) return null;

        String prefix = buildSharePrefix(file);

        if (TextUtils.isEmpty(prefix)) return null;

        String shareName = getShareName(file);

        if (TextUtils.isEmpty(shareName)) return null;

        prefix += shareName + "/";

        String target = file;

        if (!target.endsWith("/")) {
            target += "/";
        }

        if (target.equals(prefix)) {
            Logger.debug("SMB2", "no relative path!!");
            return null;
        }
        // The substring is taken from the original file, so a trailing separator may remain and is
        // trimmed below.
        String realPath = file.substring(prefix.length());
        realPath = toWindowsPath(realPath);

        if (realPath.endsWith("\\")) {
            realPath = realPath.substring(0, realPath.length() - 1);
        }
        Logger.debug("SMB2", "path:" + hideCredentials(file) + ", sharePath:" + hideCredentials(prefix) + ", realPath:" + realPath);
        return realPath;
    }


    private static String getShareName(String path) {

        StringBuilder sb = new StringBuilder(path);
        int pos = sb.indexOf("/", "smb://".length());
        String rootPath = null;
        if (pos != -1) {
            rootPath = sb.substring(pos);
        }

        if (TextUtils.isEmpty(rootPath) || rootPath.equals("/")) {
            Logger.debug("SMB", "no find the share name!");
            return "";
        } else {
            String[] nodes = rootPath.split("/");
            if (nodes.length == 0) {
                Logger.debug("SMB", "no find the share name!");
                return "";
            }

            for (int i = 0; i < nodes.length; i++) {
                if (!TextUtils.isEmpty(nodes[i])) {
                    Logger.debug("SMB", "find the share name:" + nodes[i]);
                    return nodes[i];
                }
            }
        }
        Logger.debug("SMB", "no find the share name!");
        return "";
    }

    /**
     * Only the kind reported by getFileInformation is used; a missing path surfaces as a
     * FileSystemException, not false.
     */
    public static boolean isDir(String file) throws FileSystemException {
        Logger.debug("SMB2", "call isDir for [" + hideCredentials(file) + "]");

        try {
            String realPath = toRealPath(file);

            SmbShare share = getDiskShare(file);
            FileAllInformation sharedFile = share.getFileInformation(realPath);
            return sharedFile.getStandardInformation().isDirectory();
        } catch (TransportException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * False only for empty input; otherwise the result is true when getSession returns a session.
     * A login failure is logged with a localized message and rethrown unchanged.
     */
    public static boolean isSmb2(String file) throws Exception {
        if (TextUtils.isEmpty(file))
            return false;

        try {
            Logger.debug("SMB", "judge smb2 for:" + hideCredentials(file));
            Session session = getSession(file);
            boolean smb2 = false;

            if (session != null) {
                smb2 = true;
            }
            if (smb2) {
                Logger.debug("SMB", "支持SMB2！！！");
            }
            return smb2;
        } catch (NtlmException e) {
            Logger.debug(
                    "SMB",
                    FexApplication.getInstance().getResources()
                            .getString(R.string.file_transfer_failed_foreign_language));
            throw e;
        }
    }

    private static boolean isLogonFailure(Throwable e) {
        // Only an SMBApiException carrying STATUS_LOGON_FAILURE counts; every other throwable
        // gives false.
        if (e instanceof SMBApiException)
            return ((SMBApiException) e).getStatus() == NtStatus.STATUS_LOGON_FAILURE;
        return false;
    }

    /**
     * Routes by depth. A host URL or one without a share name lists the server's shares, a share
     * root lists the share's top level, and anything deeper is listed as a directory after
     * checking it is one.
     */
    public static List<FileObject> listFiles(String file, FileObjectFilter filter) throws FileSystemException {

        if (TextUtils.isEmpty(file)) {
            return Collections.emptyList();
        }
        Logger.debug("SMB2", "call listFiles ");

        String prefix = buildSharePrefix(file);

        List<FileObject> files = new LinkedList<>();

        try {

            // The URL must match the rebuilt prefix exactly, including the trailing "/", to be
            // treated as the host level.
            if (file.equals(prefix)) {
                return listShares(prefix);
            }

            String shareName = getShareName(file);

            if (TextUtils.isEmpty(shareName)) {
                return listShares(prefix);
            }

            prefix += shareName + "/";
            String target = file;

            Logger.debug("SMB", "path:" + hideCredentials(file) + ", sharePath:" + hideCredentials(prefix));

            // Unlike toRealPath, no trailing slash is added here, so a share root is recognized
            // only when written with its final "/".
            if (target.equals(prefix)) {

                return listRoots(file);
            }

            String sharedPath = target.substring(prefix.length());
            sharedPath = toWindowsPath(sharedPath);

            if (sharedPath.endsWith("\\")) {
                sharedPath = sharedPath.substring(0, sharedPath.length() - 1);
            }

            Logger.debug("SMB", "path:" + hideCredentials(file) + ", real path:" + sharedPath);


            SmbShare share = getDiskShare(file);

            FileAllInformation sharedFile = share.getFileInformation(sharedPath);
            Logger.debug("SMB", "属性！" + sharedFile);
            if (!sharedFile.getStandardInformation().isDirectory()) {
                Logger.debug("SMB", "不是目录！" + sharedPath);
                return Collections.emptyList();
            }

            // The relative path computed here follows the same steps as toRealPath, but toRealPath
            // is not called because the root cases above were already handled.
            List<FileIdBothDirectoryInformation> children = share.list(sharedPath);

            Task task = Task.current();


            if (children != null) {
                for (FileIdBothDirectoryInformation fd : children) {
                    if (task != null) {
                        // When the current task's resumeIfRequested reports true, listing stops at
                        // once and null is returned instead of a partial list.
                        if (task.resumeIfRequested()) {
                            return null;
                        }
                    }

                    if (fd == null) {
                        continue;
                    }

                    if (".".equals(fd.getFileName()) || "..".equals(fd.getFileName())) {
                        Logger.debug("SMB", "ignore '.' and '..'");
                        continue;
                    }

                    // The child URL is the parent URL plus the entry name, so the parent is
                    // expected to end with "/".
                    SmbFileObject path = new SmbFileObject(fd, file + fd.getFileName());
                    if (filter.accept(path)) {
                        files.add(path);
                    }
                }
            }

            // Entries are added only when the filter accepts them, in the order the server
            // returned them.
            return files;
        } catch (NtlmException e) {
            throw e;
        } catch (Throwable e) {
            throw new FileSystemException(e);
        }

    }

    /**
     * Lists the share's top level by passing null as the path; child URLs are built by appending
     * each name to the share-root URL.
     */
    private static List<FileObject> listRoots(String file) throws Exception {
        if (TextUtils.isEmpty(file)) {
            return Collections.emptyList();
        }

        SmbShare share = getDiskShare(file);

        List<FileIdBothDirectoryInformation> list = share.list(null);
        List<FileObject> files = new ArrayList<FileObject>(list.size());
        for (FileIdBothDirectoryInformation info : list) {

            if (".".equals(info.getFileName())
                    || "..".equals(info.getFileName())) {
                Logger.debug("SMB", "listRoots, ignore '.' and '..'");
                continue;
            }

            SmbFileObject sf = new SmbFileObject(info, file
                    + info.getFileName());
            files.add(sf);
        }

        return files;
    }

    /**
     * Enumerates shares over an RPC call through the session for this prefix; a non-zero return
     * value becomes an SmbException. Any non-login exception is printed and null is returned, and
     * the RPC client is always closed in finally.
     */
    private static List<FileObject> listShares(String prefix) throws IOException {
        if (TextUtils.isEmpty(prefix)) {
            return Collections.emptyList();
        }

        JcifsRpcClient jCifsSmbRpc = null;
        try {
            Session session = getSession(prefix);
            String host = PathUtils2.getHost(prefix);
            ServerShareList shareList = new ServerShareList(host);
            jCifsSmbRpc = new JcifsRpcClient(host, session);
            jCifsSmbRpc.send(shareList);

            if (shareList.retval != 0) {
                throw new SmbException(shareList.retval, true);
            }

            FileEntry[] entries = shareList.getEntries();

            List<FileObject> shares = new ArrayList<FileObject>();
            Logger.debug("SMB", "entry num:" + entries.length);
            for (FileEntry entry : entries) {
                Logger.debug("SMB", "entry:" + entry);
                // Only entries whose type equals 8 become share objects; other entry types are
                // left out.
                if (entry.getType() == 8) {
                    SmbFileObject sf = new SmbFileObject(prefix
                            + entry.getName(), true);
                    shares.add(sf);
                }
            }

            return shares;
        } catch (NtlmException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (jCifsSmbRpc != null) {
                try {
                    jCifsSmbRpc.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Returns true when the folder already exists; otherwise issues a single mkdir for the full
     * path, so success depends on how the share handles missing parents.
     */
    public static boolean mkDirs(String file) throws FileSystemException {
        Logger.debug("SMB2", "call mkDirs");
        try {
            String realPath = toRealPath(file);

            SmbShare share = getDiskShare(file);

            if (share.folderExists(realPath)) {
                return true;
            }

            share.mkdir(realPath);

            return true;
        } catch (TransportException e) {
            throw new FileSystemException(e);
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    /**
     * Synchronized on the class, so concurrent callers of this method take turns reading and
     * filling the session map. Each call connects a new share object on the cached or new session.
     */
    public synchronized static SmbShare getDiskShare(String file) throws Exception {
        String shareName = getShareName(file);

        Session session = getSession(file);

        return new SmbShare((DiskShare) session.connectShare(shareName));
    }

    /**
     * Sessions are cached by the rebuilt prefix, so the same host with different credentials gets
     * separate sessions.
     */
    private static Session getSession(String file) throws IOException {
        String sharePrefix = buildSharePrefix(file);
        ConnectionInfo connInfo = parseConnectionInfo(sharePrefix);
        Session session = sessions.get(sharePrefix);
        if (session != null) {
            // A cached session whose connection has dropped is ignored and replaced; the map entry
            // is overwritten only after a new login succeeds.
            if (!session.getConnection().isConnected()) {// connection可能断了，要重新认证登录
                Logger.debug("SMB", "close session due to connection exception");
                session = null;// 连接可能已经断了，需要重新登录
            }
        }

        if (session == null) {
            Logger.debug("SMB", "new create session");

            SmbClient conn = new SmbClient();
            IOException exception = null;
            Connection smbConn = null;
            // Up to three connection attempts are made; the loop exits on the first success, and
            // if all fail the last error, wrapped, is thrown below.
            for (int i = 0; i < 3; i++) {
                try {
                    smbConn = conn.connect(connInfo.host);
                    break;
                } catch (IOException e0) {
                    e0.printStackTrace();
                    exception = new IOException(e0);
                }
                Logger.debug("SMB", "重连接...:" + i);

            }

            if (smbConn != null) {
                Logger.debug("SMB", "成功连接协商！！！");
            } else {
                throw exception;
            }

            // A URL without a password authenticates with an empty character array.
            AuthenticationContext auth = new AuthenticationContext(connInfo.user, connInfo.password == null ? new char[0] : connInfo.password.toCharArray(), connInfo.domain);

            try {
                session = smbConn.authenticate(auth);
                // The session is stored only after authenticate succeeds, so failed logins leave
                // no map entry.
                sessions.put(sharePrefix, session);
            } catch (NtlmException e) {
                Logger.debug("SMB", "但是登录失败！！！");
                throw e;
            } catch (SMBApiException e) {
                // A logon-failure status is converted to NtlmException so it follows the same path
                // as NTLM errors through isSmb2 and listFiles.
                if (isLogonFailure(e)) {
                    Logger.error("SMB", "login failed.", e);
                    NtlmException ex = new NtlmException(e.getMessage());
                    throw ex;
                }
                throw e;
            }
            // The success event is reported only when a new session is created, not when a cached
            // one is reused.
            StatisticsManager.getInstance().logEventValue("SMB2", "success");
            Logger.debug("smb2", "reportEvent");

        } else {
            Logger.debug("SMB", "get cached session");
        }

        return session;
    }

    /**
     * Both paths are resolved to relative paths, but only the source's share is connected, so the
     * destination path is applied inside that same share. A share or host root on either side
     * returns false, and a missing source raises FileNotFoundException wrapped in
     * FileSystemException.
     */
    public static boolean renameFile(String src, String dest) throws FileSystemException {
        Logger.debug("SMB2", "call renameFile");

        try {
            String realSrc = toRealPath(src);
            String realDest = toRealPath(dest);
            if (realSrc == null || realDest == null) {
                return false;
            }

            SmbShare share = getDiskShare(src);

            if (share.exists(realSrc)) {
                share.rename(realSrc, realDest);
            } else {
                throw new FileNotFoundException(src);
            }

            return true;
        } catch (MalformedURLException e) {
            throw new FileSystemException(e);
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

}
