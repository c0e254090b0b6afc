package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.exception.GeneralException;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fenlerex.explorer.netfs.utils.FastPipedInputStream;
import com.pelvorix.fenlerex.explorer.netfs.utils.UploadOutputStream;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileInfo;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;

import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.impl.SardineImpl;
import com.github.sardine.impl.SardineException;

import org.apache.http.conn.socket.ConnectionSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


public class WebDavClient {
	/**
	 * Idle sessions per key "user@host@port", built from the resolved values: a missing user
	 * becomes "fake", and a missing port becomes 80 or 443. A session sits in a list only while no
	 * caller holds it, and every access is made inside synchronized (sessionPool).
	 */
	private static HashMap<String, ArrayList<Sardine>> sessionPool = new HashMap<String, ArrayList<Sardine>>();
	/**
	 * Set by shutdown() and cleared only by resetPool(). While it is true, releaseSardine() leaves
	 * returned sessions out of the pool, but obtainSardine() still creates new ones.
	 */
	private static boolean released = false;
	/**
	 * Drops the pool entry for one key and shuts down its idle sessions, ignoring any error from
	 * each. Sessions borrowed at that moment are not in the list, so they are unaffected and are
	 * pooled again under the same key when returned, unless shutdown() has run. The key must be
	 * built the same way the other methods build it, e.g. "fake@host@80" for an anonymous
	 * plain-http path.
	 */
	public static synchronized void evictSessions(String paramName, String paramHost, String paramPort) {
		synchronized (sessionPool) {
			ArrayList<Sardine> sessions = sessionPool.get(
					paramName + "@" + paramHost + "@" + paramPort);
			sessionPool.remove(paramName + "@" + paramHost + "@" + paramPort);
			if (sessions != null) {
				for (int i = 0; i < sessions.size(); i++) {
					Sardine sardine = sessions.get(i);
					if (sardine != null) {
						try {
							sardine.shutdown();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/** Closes a session's connections (sardine's shutdown), whatever it throws. */
	private static void destroy(Sardine sardine) {
		try {
			sardine.shutdown();
		} catch (IOException ignored) {
		}
	}

	/**
	 * Puts a session that has just finished a request successfully back at the end of its key's
	 * list, creating the list if needed. Callers pass the already-defaulted user and port, so the
	 * key matches the one obtainSardine() used.
	 */
	private static void releaseSardine(String name, String host, String port, Sardine sardine){
        synchronized(sessionPool){
        	// After shutdown(), returned sessions are left out of the pool.
        	if (released) {
        		return;
        	}
        	ArrayList<Sardine> sessions = sessionPool.get(name + "@" + host + "@" + port);
        	if (sessions != null) {
	            sessions.add(sardine);
        	}
        	else {
	            sessions = new ArrayList<Sardine>();
	            sessions.add(sardine);
	            sessionPool.put(name + "@" + host + "@" + port, sessions);
        	}
        }
        return;
    }

    /** A new session whose https sockets come from the platform's TLS (PlatformSslSocketFactory). */
    private static Sardine begin(String name, String passwd) {
        return new SardineImpl(name, passwd) {
            @Override
            protected ConnectionSocketFactory createDefaultSecureSocketFactory() {
                return new PlatformSslSocketFactory();
            }
        };
    }

    /**
     * Hands out an idle pooled session for the key or, when none is idle, a new one from begin().
     * An empty list is registered for a new key, so releaseSardine() later appends to it. Returns
     * null only when an exception is thrown, which is printed; callers treat null as failure.
     */
    private static synchronized Sardine obtainSardine(String name, String passwd, String host, String port){
    	try{
    		ArrayList<Sardine> list = null;
    		synchronized (sessionPool) {
    	        list = sessionPool.get(name + "@" + host + "@" + port);
    	    	if(list == null){
    	    		list = new ArrayList<Sardine>();
    	            sessionPool.put(name + "@" + host + "@" + port, list);
    	        }
        	// The list is read under the pool lock, which releaseSardine() also holds while
        	// adding to it.
        	if (list.size() > 0) {
        		// Removing from index 0 gives the session to this caller alone and picks the
        		// oldest idle one; it returns to the tail through releaseSardine().
        		Sardine sardine = list.remove(0);
                return sardine;
            }
        	else {
        		return begin(name, passwd);
        	}
			}
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }
	
	/**
	 * The Context is not used. Delegates to transfer() as a copy, so the destination URL uses the
	 * source path's host and port.
	 */
	public static boolean	copyFile(Context ctx, String sourcePath, String destPath) throws FileSystemException{
		return transfer(sourcePath, destPath, true);
	}
	
	/**
	 * Directories go to createDirectory(). A file is created by a PUT whose body is a single space
	 * byte, so the new file is one byte long, not empty. Returns false only when no session could
	 * be obtained; any other failure is thrown as a FileSystemException wrapping the cause.
	 */
	public static boolean createFile(String path, boolean isDir) throws FileSystemException {
		if (isDir) {
			return createDirectory(path);
		}
        Sardine sardine = null;
        boolean done = false;
        Exception error = null;
        
        String userName = null;
        String passwd = null;
        String host = null;
        String port = "22";
        
        try{
            userName = PathUtils2.getUserName(path);
            passwd = PathUtils2.getPassword(path);
            host = PathUtils2.getHost(path);
            port = PathUtils2.getPort(path) > 0 ? String.valueOf(PathUtils2.getPort(path)) : null;
            
            boolean secure = path.startsWith("webdavs://");
            
            // A missing user name or password becomes the literal "fake", so anonymous paths to
            // the same host and port share one pool key.
            if (userName == null) {
                userName = "fake";
            }
            
            if (passwd == null) {
                passwd = "fake";
            }
            
            if (port == null) {
                if (secure) {
                    port = "443";
                } else {
                    port = "80";
                }
            }
            
            // A borrowed session either goes back through the finally block or is destroyed in the
            // catch, never both, because the catch nulls the variable before the finally block
            // runs.
            sardine = obtainSardine(userName, passwd, host, port);
            if (sardine == null) {
            	return false;
            }
            
            String destFullPath = PathUtils2.getRemotePath(path);
            
            String url = "";
            if (secure) {
                url = 
                    ("https://" + host + 
                    (port.equals("443") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20"));

            } else {
                url = 
                    ("http://" + host + 
                    (port.equals("80") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20"));
            }
            
            
            byte[] content = new byte[1];
            content[0] = ' ';
            
            sardine.put(url, content);
            
            done = true;
        } catch (Exception e) {
        	// A session that hit an error is shut down and not pooled, so the next caller for this
        	// key does not receive it.
        	if (sardine != null) {
        		destroy(sardine);
        		sardine = null;
        	}
            
            e.getMessage();
            error = e;
        }
        finally {
        	if (sardine != null) {
        		releaseSardine(userName, host, port, sardine);
        	}
        }
		if (done) {
			return true;
		}
		else {
			throw new FileSystemException(error);
		}
	}
	
	/**
	 * The Context is not used. Sends a DELETE for the path's URL, with the same pooling and
	 * results as createFile(): true on success, false when there is no session, and a
	 * FileSystemException otherwise.
	 */
	public static boolean deleteFile(Context ctx, String path) throws FileSystemException{
        Sardine sardine = null;
        boolean done = false;
        Exception error = null;
        
        String userName = null;
        String passwd = null;
        String host = null;
        String port = "80";
        
        try{
            userName = PathUtils2.getUserName(path);
            passwd = PathUtils2.getPassword(path);
            host = PathUtils2.getHost(path);
            port = PathUtils2.getPort(path) > 0 ? String.valueOf(PathUtils2.getPort(path)) : null;
            
            boolean secure = path.startsWith("webdavs://");
            
            if (userName == null) {
                userName = "fake";
            }
            
            if (passwd == null) {
                passwd = "fake";
            }
            
            if (port == null) {
                if (secure) {
                    port = "443";
                } else {
                    port = "80";
                }
            }
            
            sardine = obtainSardine(userName, passwd, host, port);
            if (sardine == null) {
            	return false;
            }
            
            String destFullPath = PathUtils2.getRemotePath(path);
            
            String url = "";
            if (secure) {
                url = 
                    "https://" + host + 
                    (port.equals("443") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            } else {
                url = 
                    "http://" + host + 
                    (port.equals("80") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            }
            sardine.delete(url);
            done = true;
        } catch (Exception e) {
        	if (sardine != null) {
            	destroy(sardine);
            	sardine = null;
        	}
            e.getMessage();
            error = e;
        }
		finally {
			if (sardine != null) {
				releaseSardine(userName, host, port, sardine);
			}
		}
		
		if (done) {
			return true;
		}
		else {
			throw new FileSystemException(error);
		}
	}
	
	/**
	 * Marks the pool released, shuts down every idle session of every key (ignoring errors) and
	 * empties the map. Sessions held by callers or by open streams are not touched here. Sessions
	 * borrowed by pooled operations are left out of the pool when returned, until resetPool()
	 * clears the flag.
	 */
	public static void shutdown() {
		synchronized (sessionPool) {
			released = true;
			// The flag is set before this early return, so even with an empty pool later returns
			// are refused.
			if (sessionPool.size() <= 0) {
				return;
			}

			Iterator<Map.Entry<String, ArrayList<Sardine>>> iter = sessionPool.entrySet()
					.iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ArrayList<Sardine> sessions = (ArrayList<Sardine>) entry.getValue();
				if (sessions != null) {
					for (int i = 0; i < sessions.size(); i++) {
						Sardine sardine = sessions.get(i);
						if (sardine != null) {
							try {
								sardine.shutdown();
							} catch (Exception e) {
							}
						}
					}
				}
			}
			// Clearing the map also drops the empty lists, so each key gets a fresh list on the
			// next obtainSardine().
			sessionPool.clear();
		}
	}
	
	/**
	 * Reports whether the path exists. Returns false when no session is available or when neither
	 * check below finds the entry. Throws a FileSystemException only for failures outside the two
	 * checks, such as parsing the path.
	 */
	public static boolean	exists(String path) throws FileSystemException{
        Sardine sardine = null;
        boolean done = false;
        Exception error = null;
        
        String userName = null;
        String passwd = null;
        String host = null;
        String port = "80";
        
        try{
            userName = PathUtils2.getUserName(path);
            passwd = PathUtils2.getPassword(path);
            host = PathUtils2.getHost(path);
            port = PathUtils2.getPort(path) > 0 ? String.valueOf(PathUtils2.getPort(path)) : null;
            
            boolean secure = path.startsWith("webdavs://");
            
            if (userName == null) {
                userName = "fake";
            }
            
            if (passwd == null) {
                passwd = "fake";
            }
            
            if (port == null) {
                if (secure) {
                    port = "443";
                } else {
                    port = "80";
                }
            }
            
            sardine = obtainSardine(userName, passwd, host, port);
            if (sardine == null) {
            	return false;
            }
            
            String destFullPath = PathUtils2.getRemotePath(path);

            // the root folder of this service is always reported as existing
            if ("dav.jianguoyun.com".equals(host)
            		&& ("/dav".equals(destFullPath) || "/dav/".equals(destFullPath))) {
            	done = true;
            	return true;
            }

            String url = buildUrl(secure, host, port, destFullPath);
            boolean found = false;
            // An error from the direct check is printed and treated as a miss, so the parent
            // listing still gets a chance.
            try {
	            found = sardine.exists(url);
            } catch (Exception e) {
            	e.printStackTrace();
            }
            if (found) {
            	done = true;
            	return true;
            }

            // otherwise look for the entry in the listing of its parent folder
            String parentUrl = buildUrl(secure, host, port, PathUtils2.getParentPath(destFullPath));
            try {
            	// The parent of the remote path is listed with Sardine's default depth, and each
            	// entry's path is compared with the target through PathUtils2.isSamePath().
            	List<DavResource> ls = sardine.list(parentUrl);
            	if (ls != null) {
            		for (DavResource res : ls) {
            			if (PathUtils2.isSamePath(res.getPath(), destFullPath)) {
            				done = true;
            				return true;
            			}
            		}
            	}
            } catch (Exception e) {
            	// a failed listing counts as not found
            }
            // Reaching here means neither check matched. The session did not fail, so the finally
            // block pools it.
            done = true;
            return false;
        } catch (Exception e) {
        	if (sardine != null) {
            	destroy(sardine);
            	sardine = null;
        	}
            e.getMessage();
            error = e;
        } finally {
			if (sardine != null) {
				releaseSardine(userName, host, port, sardine);
			}
		}

		
		if (done) {
			return true;
		}
		else {
			throw new FileSystemException(error);
		}
	}

	/**
	 * Stats the path and uses the full path as the FileInfo name.
	 */
	public static FileInfo getFileInfo(String path) {
		return getFileInfoWithName(path, null);
	}
	
	/**
	 * Asks the server with depth 0, so the response describes only the resource itself, and its
	 * first entry is used. The FileInfo is named by name when that is non-empty, otherwise by the
	 * full path. Returns null when there is no session, the response is empty or any exception
	 * occurs; failures are printed and never thrown.
	 */
	public static FileInfo	getFileInfoWithName(String path, String name){
        Sardine sardine = null;
        FileInfo info = null;
        
        String userName = null;
        String passwd = null;
        String host = null;
        String port = "80";
        
        try{
            userName = PathUtils2.getUserName(path);
            passwd = PathUtils2.getPassword(path);
            host = PathUtils2.getHost(path);
            port = PathUtils2.getPort(path) > 0 ? String.valueOf(PathUtils2.getPort(path)) : null;
            
            boolean secure = path.startsWith("webdavs://");
            
            if (userName == null) {
                userName = "fake";
            }
            
            if (passwd == null) {
                passwd = "fake";
            }
            
            if (port == null) {
                if (secure) {
                    port = "443";
                } else {
                    port = "80";
                }
            }
            
            sardine = obtainSardine(userName, passwd, host, port);
            if (sardine == null) {
            	return null;
            }
            
            List<DavResource> resources = null;
            
            String destFullPath = PathUtils2.getRemotePath(path);
            
            String url = "";
            if (secure) {
                url = 
                    "https://" + host + 
                    (port.equals("443") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            } else {
                url = 
                    "http://" + host + 
                    (port.equals("80") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            }
            
            resources = sardine.list(url, 0);
            
            if (resources != null && resources.size() != 0) {
            	info = new FileInfo(TextUtils.isEmpty(name) ? path : name);
            	info.isDirectory = resources.get(0).isDirectory();
            	// Size is taken only for files; directories keep FileInfo's default size.
            	if (!info.isDirectory) {
            		info.size = resources.get(0).getContentLength();
            	}
            	if (resources.get(0).getModified() != null) {
            		info.lastModified = resources.get(0).getModified().getTime();
            	}
            	// Creation time is not read from the server, and readable and writable are set
            	// unconditionally, so these fields say nothing about the server's permissions.
            	info.createTime = 0;
                info.readable = true;
                info.writable = true;
                
                String dname = PathUtils2.getFileName(path);
                // The entry is hidden when its name is missing or starts with a dot: ".env" is
                // hidden and "env" is not.
                info.hidden = (dname == null || dname.startsWith(".")) ? true : false;
            } else {
            	return null;
            }
            
            return info;
        } catch (Exception e) {
        	e.printStackTrace();
        	if (sardine != null) {
            	destroy(sardine);
            	sardine = null;
        	}
		    

            e.getMessage();
        }
		finally {
			if (sardine != null) {
				releaseSardine(userName, host, port, sardine);
			}
		}

		return null;
	}
	
	/**
	 * Opens a GET stream, starting at offset when it is above 0. The session comes from begin(),
	 * not the pool. The returned stream owns it and shuts it down on close. On any failure the
	 * session is shut down and the error is wrapped in a FileSystemException.
	 */
	public static InputStream	openInputStream(String path, long offset, TypedMap opt) throws FileSystemException{
        Sardine sardine = null;
        
        String userName = null;
        String passwd = null;
        String host = null;
        String port = "80";
        
        try{
            userName = PathUtils2.getUserName(path);
            passwd = PathUtils2.getPassword(path);
            host = PathUtils2.getHost(path);
            port = PathUtils2.getPort(path) > 0 ? String.valueOf(PathUtils2.getPort(path)) : null;
            
            boolean secure = path.startsWith("webdavs://");
            
            if (userName == null) {
                userName = "fake";
            }
            
            if (passwd == null) {
                passwd = "fake";
            }
            
            if (port == null) {
                if (secure) {
                    port = "443";
                } else {
                    port = "80";
                }
            }
            
            sardine = begin(userName, passwd);
            if (sardine == null) {
            	return null;
            }
            
            String destFullPath = PathUtils2.getRemotePath(path);
            String url = "";
            if (secure) {
                url = 
                    "https://" + host + 
                    (port.equals("443") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            } else {
                url = 
                    "http://" + host + 
                    (port.equals("80") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            }
            
            // end_offset is an inclusive end byte given as a string, and it is used only together
            // with a positive offset. With offset 100 and end "199" the header is "bytes=100-199"
            // (100 bytes). With offset 100 and no end it is "bytes=100-". Offset 0 sends a plain
            // GET and ignores end_offset.
            String endOffset = null;
            if (opt != null && opt.containsKey("end_offset")) {
            	endOffset = opt.getString("end_offset");
            }
            InputStream ins;
            if (offset > 0) {
            	HashMap<String, String> headers = new HashMap<String, String>();
            	String bytes = "bytes=" + offset + "-" + (endOffset == null ? "" : endOffset);
            	headers.put("Range", bytes);
            	ins = sardine.get(url, headers);
            }
            else {
            	ins = sardine.get(url);
            }
            
            WebDavInputStream wdIns = new WebDavInputStream(ins, sardine, userName, host, port);
            // Ownership passes to the wrapper. Clearing the local keeps the catch from shutting
            // down a session the returned stream still reads through.
            sardine = null;
            return wdIns;
        } catch (Exception e) {
            e.getMessage();
            if (sardine != null) {
            	destroy(sardine);
            }
            throw new FileSystemException(e);
        }
	}
	
	/**
	 * Delegates reads to the HTTP response stream and copies the message of any read IOException
	 * into lastError before rethrowing. Its close() also ends the session it was given.
	 */
	private static class WebDavInputStream extends InputStream {
        private InputStream input = null;
        private Sardine sardine = null;
		public WebDavInputStream(InputStream ins, Sardine sar, String userName, String host, String port) {
			input = ins;
			sardine = sar;
		}
		
		@Override
		public void close() throws IOException {
	        // The session is shut down even if closing the response stream throws, and that close
	        // exception still propagates.
	        try {
	        	input.close();
	        } catch (IOException ex) {
	            throw ex;
	        } finally {
	        	sardine.shutdown();
	        }
		}

		@Override
		public int read(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
            try {
            	return input.read(buffer, byteOffset, byteCount);
            } catch (IOException ex) {
            	lastError = ex.getMessage();
                throw ex;
            }
		}

		@Override
		public int read(byte[] b) throws IOException {
            try {
            	return input.read(b);
            } catch (IOException ex) {
            	lastError = ex.getMessage();
                throw ex;
            }
		}

		@Override
		public int read() throws IOException {
            try {
            	return input.read();
            } catch (IOException ex) {
            	lastError = ex.getMessage();
                throw ex;
            }
		}
	}
	
	/**
	 * Returns -1 when the path could not be stated; for a directory the result is whatever size
	 * FileInfo holds by default.
	 */
	public static long	getFileSize(String path){
		FileInfo info = getFileInfo(path);
		if (info == null) {
			return -1;
		}
		
		return info.size;
	}
	
	/**
	 * When getFileInfo() returns null, the field access throws; the exception is caught and
	 * printed, so a missing or unreachable path yields null.
	 */
	public static RemoteFile getRemoteFile(String path){
		try {
			FileInfo info = getFileInfo(path);
			return new RemoteFile(path, info.size, info.lastModified, info.isDirectory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns a stream whose bytes become the body of a single PUT. Written bytes go into an
	 * UploadOutputStream piped to a FastPipedInputStream. A background thread sends that pipe with
	 * sardine.put, passing length as the content length and no Expect: 100-continue. The dedicated
	 * session is owned by the returned WebDavOutputStream and shut down when it closes. Returns
	 * null when there is no session or the pipe cannot be connected; other failures become a
	 * FileSystemException.
	 */
	public static OutputStream	openOutputStream(String path, final long length) throws FileSystemException{
        Sardine sardine = null;
        WebDavOutputStream output = null;
        
        String userName = null;
        String passwd = null;
        String host = null;
        String port = "80";
        
        try{
            userName = PathUtils2.getUserName(path);
            passwd = PathUtils2.getPassword(path);
            host = PathUtils2.getHost(path);
            port = PathUtils2.getPort(path) > 0 ? String.valueOf(PathUtils2.getPort(path)) : null;
            
            boolean secure = path.startsWith("webdavs://");
            
            if (userName == null) {
                userName = "fake";
            }
            
            if (passwd == null) {
                passwd = "fake";
            }
            
            if (port == null) {
                if (secure) {
                    port = "443";
                } else {
                    port = "80";
                }
            }
            
            sardine = begin(userName, passwd);
            if (sardine == null) {
            	return null;
            }
            
            final UploadOutputStream uos = new UploadOutputStream();
            final FastPipedInputStream pis = new FastPipedInputStream(); 
            try {
            	// The pipe must be connected before the upload thread starts reading from pis.
            	pis.connect(uos);
			} catch (Exception e) {
				return null;
			}
            
            String destFullPath = PathUtils2.getRemotePath(path);
            
            final String url;
            if (secure) {
                url = 
                    "https://" + host + 
                    (port.equals("443") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            } else {
                url = 
                    "http://" + host + 
                    (port.equals("80") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            }
            
            final Sardine session = sardine;
            // The PUT blocks in this thread while the caller writes, so the caller's writes and
            // the upload run concurrently through the pipe.
            Thread task = new Thread() {
				@Override
				public void run() {
					try {
						session.put(url, pis, "application/octet-stream", false, length);
						// The outcome is reported to the upload stream: true once put() returns,
						// or false after the session has been shut down on failure, and then the
						// pipe is closed.
						uos.setResult(true);
					} catch (Exception e) {
						try {
							session.shutdown();
							session.shutdown();
							e.printStackTrace();
							uos.setResult(false);
							pis.close();
						} catch (Exception e1) {
						}
						
					}
				}
			};
            // The thread and the pipe are handed to the upload stream before the thread starts.
            uos.setTask(task, pis);
            task.start();
            
            output = new WebDavOutputStream(uos, sardine, userName, host, port);
            // Ownership of the session moves to the returned stream, so the catch below must not
            // shut it down.
            sardine = null;
        } catch (Exception e) {
        	if (sardine != null) {
            	destroy(sardine);
            	destroy(sardine);
        	}
            e.getMessage();
            throw new FileSystemException(e);
        }
		return output;
	}
	
	/**
	 * Creates a collection at the path through sardine.createDirectory(), with the same pooling
	 * and result rules as deleteFile().
	 */
	public static boolean	createDirectory(String path) throws FileSystemException{
        Sardine sardine = null;
        boolean done = false;
        Exception error = null;
        
        String userName = null;
        String passwd = null;
        String host = null;
        String port = "22";
        
        try{
            userName = PathUtils2.getUserName(path);
            passwd = PathUtils2.getPassword(path);
            host = PathUtils2.getHost(path);
            port = PathUtils2.getPort(path) > 0 ? String.valueOf(PathUtils2.getPort(path)) : null;
            
            boolean secure = path.startsWith("webdavs://");
            
            if (userName == null) {
                userName = "fake";
            }
            
            if (passwd == null) {
                passwd = "fake";
            }
            
            if (port == null) {
                if (secure) {
                    port = "443";
                } else {
                    port = "80";
                }
            }
            
            sardine = obtainSardine(userName, passwd, host, port);
            if (sardine == null) {
            	return false;
            }

            String destFullPath = PathUtils2.getRemotePath(path);
            
            String url = "";
            if (secure) {
                url = 
                    "https://" + host + 
                    (port.equals("443") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            } else {
                url = 
                    "http://" + host + 
                    (port.equals("80") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            }
            sardine.createDirectory(url);
            done = true;
        } catch (Exception e) {
        	if (sardine != null) {
            	destroy(sardine);
            	sardine = null;
        	}
            e.getMessage();
            error = e;
        }
		finally {
			if (sardine != null) {
				releaseSardine(userName, host, port, sardine);
			}
		}

		if (done) {
			return true;
		}
		else {
			throw new FileSystemException(error);
		}
	}

	/**
	 * Forwards writes and flushes to the upload pipe, records each IOException message in
	 * lastError before rethrowing, and shuts the upload session down on close.
	 */
	public static class WebDavOutputStream extends OutputStream {
		private OutputStream output = null;
        private Sardine sardine = null;
		public WebDavOutputStream(OutputStream outs, Sardine sar, String userName, String host, String port) {
			output = outs;
			sardine = sar;
		}
		
		@Override
		public void close() throws IOException {
	        // The pipe is closed first. The session shutdown runs whether or not that succeeds,
	        // and a close failure is still rethrown after its message is stored.
	        try {
	        	output.close();
	        } catch (IOException ex) {
            	lastError = ex.getMessage();
            	sardine.shutdown();
	            throw ex;
	        } finally {
	        	sardine.shutdown();
	        }
		}
	
		@Override
		public void flush() throws IOException {
            try {
            	output.flush();
            } catch (IOException ex) {
            	lastError = ex.getMessage();
                throw ex;
            }
		}
	
		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
            try {
            	output.write(buffer, offset, count);
            } catch (IOException ex) {
            	lastError = ex.getMessage();
            	throw ex;
            }
		}
	
		@Override
		public void write(byte[] b) throws IOException {
            try {
            	output.write(b);
            } catch (IOException ex) {
            	lastError = ex.getMessage();
            	throw ex;
            }
		}
	
		@Override
		public void write(int oneByte) throws IOException {
            try {
            	output.write(oneByte);
            } catch (IOException ex) {
            	lastError = ex.getMessage();
            	throw ex;
            }
		}
	}
	
	/**
	 * Returns false both for files and for paths that could not be stated.
	 */
	public static boolean	isDirectory(String path){
		FileInfo info = getFileInfo(path);
		if (info == null) {
			return false;
		}
		
		return info.isDirectory;
	}
	
	private static String buildUrl(boolean secure, String host, String port, String destFullPath) {
        String url = "";
		
		if (secure) {
        url = 
            "https://" + host + 
            (port.equals("443") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
		} else {
			url = 
			    "http://" + host + 
			    (port.equals("80") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
		}
		return url;
	}
	/**
	 * Lists a folder, with each entry path built under the folder path itself.
	 */
	public static List<FileObject> listFiles(final String path, FileObjectFilter fileFilter) throws FileSystemException{
		return listFilesAt(path, fileFilter, null);
	}
	/**
	 * Lists the direct children of a folder with a depth-1 request. Each child becomes a
	 * RemoteFile whose path is start (when non-empty) or path, joined with the child name, with a
	 * trailing slash for directories. Returns null when the current Task asks to stop. An HTTP 401
	 * becomes a GeneralException with ERROR_AUTHORIZATION, and any other failure becomes a
	 * FileSystemException.
	 */
	public static List<FileObject> listFilesAt(final String path, FileObjectFilter fileFilter, String start) throws FileSystemException{
        Sardine sardine = null;
        List<FileObject> infoList = null;
        
        String userName = null;
        String passwd = null;
        String host = null;
        String port = "80";
        
        try{
            userName = PathUtils2.getUserName(path);
            passwd = PathUtils2.getPassword(path);
            host = PathUtils2.getHost(path);
            port = PathUtils2.getPort(path) > 0 ? String.valueOf(PathUtils2.getPort(path)) : null;
            
            boolean secure = path.startsWith("webdavs://");
            
            if (userName == null) {
                userName = "fake";
            }
            
            if (passwd == null) {
                passwd = "fake";
            }
            
            if (port == null) {
                if (secure) {
                    port = "443";
                } else {
                    port = "80";
                }
            }
            
            sardine = obtainSardine(userName, passwd, host, port);
            if (sardine == null) { 
            	// Unlike the other pooled operations, a missing session is thrown as a
            	// ConnectException, which the catch wraps in a FileSystemException.
            	throw new ConnectException();
            }
            
            List<DavResource> resources = null;
            
            String destFullPath = PathUtils2.getRemotePath(path);
            
            String url = "";
            if (secure) {
                url = 
                    "https://" + host + 
                    (port.equals("443") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            } else {
                url = 
                    "http://" + host + 
                    (port.equals("80") ? "" : (":" + port)) + URLEncoder.encode(destFullPath).replace("%2F", "/").replace("+", "%20");
            }
            Task t = null;
            t = Task.current();
            resources = sardine.list(url, 1);
            
            infoList = new ArrayList<FileObject>();
            boolean selfAdded = false;
            if (resources != null) {
				for (DavResource res : resources) {
		            // Checked once per entry. A stop request discards the partial list and returns
		            // null, and the finally block still pools the session.
		            if (t != null && t.resumeIfRequested()) {
		            	return null;
		            }
		            if (res != null) {
		            	String tmpName = res.getName();
		            	// Entries named . or .. are skipped and do not count as the first entry.
		            	if (tmpName.equals(".") || tmpName.equals("..")) {
		            		continue;
		            	}
		            	String resPath = res.getPath();
		            	// only the first entry may be the listed folder itself, which is skipped
		            	if (!selfAdded) {
		            		// Example: destFullPath "/dav/docs/" and a first entry path of
		            		// "/dav/docs/" both trim to "/dav/docs", so the entry is skipped. When
		            		// the entry has no path, its name is compared with the folder's file
		            		// name instead. Either way only this first entry is tested, and a
		            		// first entry that does not match is kept as a child.
		            		String myFullPath = destFullPath;
		            		if (myFullPath.endsWith("/")) {
		            			myFullPath = myFullPath.substring(0, myFullPath.length() - 1);
		            		}
		            		if (resPath != null) {
		            			String trimmedResPath = resPath;
		            			if (trimmedResPath.endsWith("/")) {
		            				trimmedResPath = trimmedResPath.substring(0, trimmedResPath.length() - 1);
		            			}
		            		
		            			if (myFullPath.equals(trimmedResPath)) {
		            				selfAdded = true;
		            				continue;
		            			}
		            		}
		            		else if (tmpName.equals(PathUtils2.getFileName(myFullPath))) {
		            			selfAdded = true;
		            			continue;
		            		}
		            		
		            		selfAdded = true;
		            	}
						
						// An entry is a directory if Sardine reports it as one or its path ends in
						// a slash.
						boolean isDir = res.isDirectory() || (resPath != null && resPath.endsWith("/")) ? true : false;
		            	
		            	String newPath = TextUtils.isEmpty(start) ? path : start;
		            	if (newPath.endsWith("/")) {
		                	newPath = newPath + tmpName;
						}
		            	else {
		            		newPath = newPath + "/" + tmpName;
		            	}
		            	
		            	if (isDir) {
		                	newPath = newPath + "/";
		            	}
		            	
		            	RemoteFile remoteFile = new RemoteFile(newPath, res, isDir);
		            	infoList.add(remoteFile);
		            }
				}
			}
        } catch (Exception e) {
        	e.printStackTrace();
        	if (sardine != null) {
            	destroy(sardine);
            	sardine = null;
        	}
            e.getMessage();
            // A 401 from the server is reported as an authorization error rather than a generic
            // file-system error. The session has already been shut down above, so the finally
            // block does not pool it.
            if (e instanceof SardineException) {
            	SardineException se = (SardineException) e;
            	if (se.getStatusCode() == 401) {
            		throw new GeneralException(GeneralException.ERROR_CODE.ERROR_AUTHORIZATION);
            	}
            }
            throw new FileSystemException(e);
        }
		finally {
			if (sardine != null) {
				releaseSardine(userName, host, port, sardine);
			}
		}

		
		return infoList;
	}
	
	/**
	 * Does the same as renameFile(): a MOVE on the source path's server.
	 */
	public static boolean	moveFile(String sourcePath, String destPath) throws FileSystemException{
		return transfer(sourcePath, destPath, false);
	}
	
	/**
	 * Lets sessions be pooled again after shutdown(). Sessions that were shut down at that time
	 * are not restored.
	 */
	public static void resetPool() {
		released = false;
	}
	
	public static boolean	renameFile(String sourcePath, String destPath) throws FileSystemException{
		return transfer(sourcePath, destPath, false);
	}
	
	/**
	 * Copies or moves one resource on the server. Credentials, scheme, host and port all come from
	 * sourcePath, and destPath contributes only its remote path, so both URLs point at the same
	 * server. Results follow the other pooled operations: true on success, false when there is no
	 * session, and a FileSystemException otherwise.
	 */
	public static boolean transfer(String sourcePath, String destPath, boolean isCopyFlag) throws FileSystemException{
        Sardine sardine = null;
        boolean done = false;
        Exception error = null;
        
        String userName = null;
        String passwd = null;
        String host = null;
        String port = "22";
        
        try{
            userName = PathUtils2.getUserName(sourcePath);
            passwd = PathUtils2.getPassword(sourcePath);
            host = PathUtils2.getHost(sourcePath);
            port = PathUtils2.getPort(sourcePath) > 0 ? String.valueOf(PathUtils2.getPort(sourcePath)) : null;
            
            boolean secure = sourcePath.startsWith("webdavs://");
            
            if (userName == null) {
                userName = "fake";
            }
            
            if (passwd == null) {
                passwd = "fake";
            }
            
            if (port == null) {
                if (secure) {
                    port = "443";
                } else {
                    port = "80";
                }
            }
            
            sardine = obtainSardine(userName, passwd, host, port);
            if (sardine == null) {
            	return false;
            }
            
            String sourceFullPath = PathUtils2.getRemotePath(sourcePath);
            String destFullPath = PathUtils2.getRemotePath(destPath);
            
			String sourceUrl = "";
			String destUrl = "";
			if (secure) {
				sourceUrl = "https://"
						+ host
						+ (port.equals("443") ? "" : (":" + port))
						+ URLEncoder.encode(sourceFullPath).replace("%2F", "/")
								.replace("+", "%20");

				destUrl = "https://"
						+ host
						+ (port.equals("443") ? "" : (":" + port))
						+ URLEncoder.encode(destFullPath).replace("%2F", "/")
								.replace("+", "%20");

			} else {
				sourceUrl = "http://"
						+ host
						+ (port.equals("80") ? "" : (":" + port))
						+ URLEncoder.encode(sourceFullPath).replace("%2F", "/")
								.replace("+", "%20");

				destUrl = "http://"
						+ host
						+ (port.equals("80") ? "" : (":" + port))
						+ URLEncoder.encode(destFullPath).replace("%2F", "/")
								.replace("+", "%20");
			}
			// When isCopyFlag is true a COPY is sent and the source stays; when it is false a MOVE
			// is sent.
			if (isCopyFlag) {
				sardine.copy(sourceUrl, destUrl);
			} else {
				sardine.move(sourceUrl, destUrl);
			}
            done = true;
        } catch (Exception e) {
        	if (sardine != null) {
            	destroy(sardine);
            	sardine = null;
        	}
            e.getMessage();
            error = e;
        }
		finally {
			if (sardine != null) {
				releaseSardine(userName, host, port, sardine);
			}
		}
		
		if (done) {
			return true;
		}
		else {
			throw new FileSystemException(error);
		}
	}

	/**
	 * Holds the message of the most recent IOException seen by any WebDavInputStream or
	 * WebDavOutputStream. It is shared by all threads, never cleared here, and null until the
	 * first failure.
	 */
	public static String lastError = null;
}
