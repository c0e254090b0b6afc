package com.pelvorix.fs.impl.pcs;

import android.net.Uri;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fenlerex.explorer.netfs.INetFileSystem;
import com.pelvorix.fenlerex.explorer.netfs.INetRefreshCallback;
import com.pelvorix.fenlerex.explorer.netfs.NetFileInfo;
import com.pelvorix.fs.util.IoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.CloudAccountChecker;
import app.core.ConfigUtil;

/**
 * The cloud drive's (Baidu PCS) client, under the service the settings name ("service_url_pcs"):
 * its sign-in pages, the share links and short links the service makes for the signed-in account,
 * and that account's files listed, read, written, made, renamed and deleted there with the token
 * the account was signed in with (CloudAccountChecker). With no cloud service set, no link is
 * made, no sign-in page is named and no file is reached.
 */
public class PcsFileSystem implements INetFileSystem {
    private String lastError;

    /** The short form of a link, made by the cloud service; null when it makes none. */
    public static String getShortUrl(String link) {
        return link == null ? null : new PcsFileSystem().call("POST", "shorten", "", "&url=" + Uri.encode(link));
    }

    /** The cloud's own sign-in page ("service_url_pcs" + "/login"), or null with no cloud service set. */
    public static String getLoginUrl() {
        String service = ConfigUtil.getServiceUrl("pcs");
        return service == null ? null : service + "/login";
    }

    /** The cloud's sign-in page through another site's account ("os_type=qq", ...), or null with no cloud service set. */
    public static String getThirdPartLoginUrl(String params) {
        String service = ConfigUtil.getServiceUrl("pcs");
        return service == null ? null : service + "/login?" + params;
    }

    /**
     * A request to the service's action for the drive path, with the signed-in account's token;
     * null with no service or token.
     */
    private static HttpURLConnection open(String method, String action, String path, String more) throws IOException {
        String service = ConfigUtil.getServiceUrl("pcs");
        String token = CloudAccountChecker.getSavedToken();
        if (service == null || token == null) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(service + "/" + action + "?path=" + Uri.encode(path, "/")
                + more + "&token=" + Uri.encode(token)).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    /** The answer's text to a request, or null when the service refused it (the reason kept). */
    private String call(String method, String action, String path, String more) {
        HttpURLConnection connection = null;
        try {
            connection = open(method, action, path, more);
            if (connection == null) {
                lastError = "not signed in to the cloud drive";
                return null;
            }
            if (connection.getResponseCode() >= 300) {
                lastError = connection.getResponseCode() + " " + connection.getResponseMessage();
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return IoUtils.readString(in, "UTF-8");
            }
        } catch (IOException e) {
            lastError = e.toString();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The entry's name, size, time and kind, as NetDiskRemoteFileSystem reads them. */
    private static NetFileInfo info(JSONObject json) {
        NetFileInfo info = new NetFileInfo();
        info.name = json.optString("name");
        info.size = json.optLong("size");
        info.lastModifiedTime = json.optLong("mtime");
        info.isDirectory = json.optBoolean("isdir");
        return info;
    }

    /** An account can be added once it has signed in. */
    @Override
    public boolean addServer(String userId, String password) {
        return CloudAccountChecker.getSavedToken() != null;
    }

    /** The service keeps no session to end. */
    @Override
    public void delServer(String userId, String password) {
    }

    /** New accounts are made on the cloud's own pages, not here. */
    @Override
    public int register(String userId, String password, Object[] extParams) {
        return -1;
    }

    @Override
    public boolean getRegisterPrepareInfo(Object[] result) {
        return false;
    }

    @Override
    public String getOAuthLoginUrl() {
        return getLoginUrl();
    }

    /** Signs the local account in with the sign-in page's code; its name, or null when refused. */
    @Override
    public String getUserLoginName(String code) {
        return CloudAccountChecker.getAccountByAuthCode(FexApplication.getInstance(), "auth_code:" + code, true);
    }

    /** The service keeps the drive's files; nothing is kept here. */
    @Override
    public void setConfigDir(String cacheDir, String configDir) {
    }

    @Override
    public void setPrivateContent(String userId, String password, Object content) {
    }

    @Override
    public String getLastErrorString(String userId) {
        return lastError;
    }

    @Override
    public boolean isPagingSupported() {
        return false;
    }

    @Override
    public Map<String, NetFileInfo> listFiles(String userId, String password, String path, boolean bRefresh,
            INetRefreshCallback progressListener, HashMap<String, Object> sourceInfo) {
        String answer = call("GET", "list", path, "");
        if (answer == null) {
            return null;
        }
        try {
            JSONArray list = new JSONArray(answer);
            Map<String, NetFileInfo> files = new LinkedHashMap<>();
            for (int i = 0; i < list.length(); i++) {
                NetFileInfo info = info(list.getJSONObject(i));
                files.put(info.name, info);
            }
            return files;
        } catch (Exception e) {
            lastError = e.toString();
            return null;
        }
    }

    @Override
    public NetFileInfo getFileInfo(String userId, String password, String path, boolean bRefresh) {
        String answer = call("GET", "meta", path, "");
        try {
            return answer == null ? null : info(new JSONObject(answer));
        } catch (Exception e) {
            lastError = e.toString();
            return null;
        }
    }

    @Override
    public boolean exists(String userId, String password, String path, boolean bRefresh) {
        return getFileInfo(userId, password, path, bRefresh) != null;
    }

    @Override
    public boolean isDir(String userId, String password, String path) {
        NetFileInfo info = getFileInfo(userId, password, path, false);
        return info != null && info.isDirectory;
    }

    @Override
    public long getFileLength(String userId, String password, String path) {
        NetFileInfo info = getFileInfo(userId, password, path, false);
        return info == null ? -1 : info.size;
    }

    /** The service tells no free space. */
    @Override
    public long getLeftSpaceSize(String userId, String password, String path) {
        return -1;
    }

    @Override
    public InputStream getFileInputStream(String userId, String password, String path, long skipBytes) {
        try {
            HttpURLConnection connection = open("GET", "file", path, "");
            if (connection == null || connection.getResponseCode() != 200) {
                lastError = connection == null ? "not signed in to the cloud drive" : connection.getResponseCode() + " " + path;
                return null;
            }
            InputStream in = connection.getInputStream();
            for (long left = skipBytes; left > 0; ) {
                long skipped = in.skip(left);
                if (skipped <= 0) {
                    break;
                }
                left -= skipped;
            }
            return in;
        } catch (IOException e) {
            lastError = e.toString();
            return null;
        }
    }

    /** An upload sent as the caller writes it; closing it fails when the service refused the file. */
    @Override
    public OutputStream getFileOutputStream(String userId, String password, String path, long size, boolean rewrite) {
        try {
            final HttpURLConnection connection = open("PUT", "file", path, "");
            if (connection == null) {
                lastError = "not signed in to the cloud drive";
                return null;
            }
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(64 * 1024);
            return new FilterOutputStream(connection.getOutputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    super.close();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code >= 300) {
                        throw new IOException("Upload refused: " + code);
                    }
                }
            };
        } catch (IOException e) {
            lastError = e.toString();
            return null;
        }
    }

    /** The service makes no thumbnails. */
    @Override
    public InputStream getThumbnail(String userId, String password, String path) {
        return null;
    }

    @Override
    public boolean createFile(String userId, String password, String path, boolean isDirectory) {
        if (isDirectory) {
            return mkDirs(userId, password, path);
        }
        OutputStream out = getFileOutputStream(userId, password, path, 0, true);
        try {
            if (out != null) {
                out.close();
            }
            return out != null;
        } catch (IOException e) {
            lastError = e.toString();
            return false;
        }
    }

    @Override
    public boolean mkDirs(String userId, String password, String path) {
        return call("POST", "mkdir", path, "") != null;
    }

    @Override
    public boolean deleteFile(String userId, String password, String path) {
        return call("POST", "delete", path, "") != null;
    }

    @Override
    public boolean renameFile(String userId, String password, String from, String to) {
        return call("POST", "rename", from, "&to=" + Uri.encode(to, "/")) != null;
    }

    /** A copy read from the drive and written back to it. */
    @Override
    public boolean copyFile(String userId, String password, String from, String to) {
        InputStream in = getFileInputStream(userId, password, from, 0);
        OutputStream out = in == null ? null : getFileOutputStream(userId, password, to, -1, true);
        if (out == null) {
            return false;
        }
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = input.read(buffer)) > 0; ) {
                output.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            lastError = e.toString();
            return false;
        }
    }

    @Override
    public boolean moveFile(String userId, String password, String from, String to) {
        return renameFile(userId, password, from, to);
    }

    /** The link the cloud service shares the file at, or null when it refused. */
    @Override
    public String createShare(String userId, String password, String path, HashMap<String, Object> sourceInfo) {
        return call("POST", "share", path, "");
    }

    /** The service takes no share back. */
    @Override
    public boolean removeShare(String userId, String password, String path, HashMap<String, Object> sourceInfo) {
        return false;
    }
}
