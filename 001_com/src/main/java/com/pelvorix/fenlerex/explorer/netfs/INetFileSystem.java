package com.pelvorix.fenlerex.explorer.netfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A cloud drive's file system, reached by account: every call names the account (userId) and its
 * password or token, and a path on the drive ("/" for its root).
 */
public interface INetFileSystem {
	public boolean addServer(String userId, String password);
	public void delServer(String userId, String password);
	public int register(String userId, String password, Object[] extParams);
	public boolean getRegisterPrepareInfo(Object[] result);
	public String getOAuthLoginUrl();
	public String getUserLoginName(String code);
	public void setConfigDir(String cacheDir, String configDir);
	public void setPrivateContent(String userId, String password, Object content);
	public String getLastErrorString(String userId);
	public boolean isPagingSupported();

	public Map<String, NetFileInfo> listFiles(String userId, String password, String path, boolean bRefresh,
			INetRefreshCallback progressListener, HashMap<String, Object> sourceInfo);
	public NetFileInfo getFileInfo(String userId, String password, String path, boolean bRefresh);
	public boolean exists(String userId, String password, String path, boolean bRefresh);
	public boolean isDir(String userId, String password, String path);
	public long getFileLength(String userId, String password, String path);
	public long getLeftSpaceSize(String userId, String password, String path);

	public InputStream getFileInputStream(String userId, String password, String path, long skipBytes);
	public OutputStream getFileOutputStream(String userId, String password, String path, long size, boolean rewrite);
	public InputStream getThumbnail(String userId, String password, String path);

	public boolean createFile(String userId, String password, String path, boolean isDirectory);
	public boolean mkDirs(String userId, String password, String path);
	public boolean deleteFile(String userId, String password, String path);
	public boolean renameFile(String userId, String password, String from, String to);
	public boolean copyFile(String userId, String password, String from, String to);
	public boolean moveFile(String userId, String password, String from, String to);

	public String createShare(String userId, String password, String path, HashMap<String, Object> sourceInfo);
	public boolean removeShare(String userId, String password, String path, HashMap<String, Object> sourceInfo);
}
