/*
 * Implements a network file system on the Graph drive REST API, signed in with OAuth tokens. Each
 * operation resolves its path to a cached item through ItemCache, gets a valid access token for
 * the account (refreshing it when it nears expiry), sends one or more HTTP requests and writes the
 * result back into the cache. Tokens live in per-account maps that are saved to a file in
 * configDir and reloaded lazily when the refresh-token map is empty, so setConfigDir must run
 * first. Most item operations need the path to be cached already, and listing a folder through
 * listChildren is what puts its children in the cache. Uploads run on a background thread fed
 * through a pipe, either as one PUT or as a resumable session sent in chunks.
 */
package app.core;

import com.pelvorix.fenlerex.explorer.netfs.INetFileSystem;
import com.pelvorix.fenlerex.explorer.netfs.INetRefreshCallback;
import com.pelvorix.fenlerex.explorer.netfs.NetFileInfo;
import com.pelvorix.fenlerex.explorer.netfs.utils.FastPipedInputStream;
import com.pelvorix.fenlerex.explorer.netfs.utils.HttpUtils;
import com.pelvorix.fenlerex.explorer.netfs.utils.LargeInputStreamEntity;
import com.pelvorix.fenlerex.explorer.netfs.utils.UploadOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class OneDriveFileSystem implements INetFileSystem {
	/**
	 * Access tokens by account name. Code synchronizes on this map when it reads or writes it, and
	 * saveConfig persists it together with refreshTokens.
	 */
	private HashMap<String,String> accessTokens = new HashMap<String,String>();
	private HashMap<String,String> tokenTypes = new HashMap<String,String>();
	/**
	 * Refresh tokens by account name. Several entry points take an empty map as the sign that the
	 * config file has not been read yet, and call loadConfig.
	 */
	private HashMap<String,String> refreshTokens = new HashMap<String,String>();
	/**
	 * Absolute expiry times in epoch milliseconds, by account. They are not stored in the config
	 * file, so after a reload no token has an expiry and the first getAccessToken call refreshes
	 * it.
	 */
	private HashMap<String,Long> tokenExpiries = new HashMap<String,Long>();
	
	/**
	 * Parses lastModifiedDateTime values. The pattern has no zone, and DateFormat.parse(String)
	 * need not consume the whole text, so a trailing fraction or "Z" is ignored and the time is
	 * read in the default time zone.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	private String lastError = null;
	
	/**
	 * Directory of the token file Skydrv.cfg. It is set by setConfigDir, which has to run before
	 * any load or save.
	 */
	private String configDir = null;
	
	@Override
	public boolean addServer(String userId, String password) 
	{
		// An account is added only if a token is already cached or can be refreshed for it. The
		// second argument has no effect on that lookup, because getAccessToken overwrites it.
		if (hasToken(userId, password) == false)
			return false;
		
		ItemCache.getInstance().addStore(userId + "@Skydrv");
		return true;
	}

	@Override
	public boolean copyFile(String userId, String password, String from,
			String to) {
		return transferItem(userId, password, from, to, false);
	}

	@Override
	public boolean createFile(String userId, String password, String path,
			boolean isDirectory) {
		
		// The root always exists remotely, so there is nothing to create.
		if (path.equals("/") == true)
			return true;
		
		// For example, "/a/b/" becomes "/a/b", so getFileName and getParentPath work on the last
		// segment.
		path = trimTrailingSlash(path);
			
		try {
			if (isDirectory == false)
			{
				// A file is created by opening an upload stream of size 0, which selects a single
				// PUT, and closing it at once. The upload itself runs on the thread started by
				// getFileOutputStream.
				getFileOutputStream(userId, password, path, 0, false).close();
				return true;
			}
			else
			{
				// An existing folder counts as success. This check reads only the cache and makes
				// no refresh request.
				if (exists(userId, password, path, false) == true)
					return true;
				
				int storeId = getAccountId(userId);
				String parentPath = getParentPath(path);
				// parentItem is null when the parent folder is not cached, in which case the new
				// entry gets parent id 0 below.
				ItemCache.CacheItem parentItem = findCacheEntry(userId, parentPath);
								
				String accessToken = getAccessToken(userId, password);
				if (accessToken == null)
					return false;
				
				String urlString = getGraphUrl();
				// For example, parent "/" gives ".../me/drive/root/children", and a cached parent
				// gives ".../me/drive/items/<remoteId>/children".
				urlString += getItemPath(userId, parentPath)  + "/children";			
				
				HttpPost httpPost = new HttpPost(urlString);
				httpPost.setHeader("Authorization", "bearer " + accessToken);
				httpPost.setHeader("Content-Type", "application/json");
							
				String name = getFileName(path);
				JSONObject content = new JSONObject();
				JSONObject facet = new JSONObject();			
				
				content.put("name", name);		
				// An empty "folder" object is what marks the created item as a folder in the
				// request body.
				content.put("folder",  facet);
				
				String conStr = content.toString();		
				StringEntity entity = new StringEntity(conStr, "UTF-8");
				httpPost.setEntity(entity);
				
		    	HttpClient http = newHttpClient();
		    	HttpResponse response = http.execute(httpPost);
		    	Map responseMap = parseResponse(response);
		    	
		    	// An "error" key fails the call. parseResponse also adds that key for a body that
		    	// is not valid JSON.
		    	if (responseMap.containsKey("error") == true)
		    		return false;
		        
		    	String remoteId = (String)responseMap.get("id");
		    	
		    	//add to cache
		    	ItemCache.CacheItem item = new ItemCache.CacheItem();					
				item.storeId = storeId;
				item.parentId = (parentItem == null ? 0 : parentItem.id);
				item.path = path;
				// Type 1 marks a folder and type 0 a file throughout this class, as in parseItem
				// and toFileInfo. The time stays 0 because the reply's timestamp is not read here.
				item.type = 1;
				item.modifiedTime = 0;
				item.remoteId = remoteId;					
				ItemCache.getInstance().addItem(item);
				
		        return true;
			}
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	@Override
	public String createShare(String userId, String password, String path,
			HashMap<String, Object> sourceInfo) {
		
		String shareLink = null;
		
		try
		{
			// Only cached items can be shared, since the remote id comes from the cache.
			ItemCache.CacheItem item = findCacheEntry(userId, path);
			if (item == null)
				return null;
			
			String urlString = getGraphUrl();
			urlString += "/me/drive/items/" + item.remoteId + "/createLink";

			String accessToken = getAccessToken(userId, password);
			if (accessToken == null)
				return null;

			HttpPost httpPost = new HttpPost(urlString);
			httpPost.setHeader("Authorization", "bearer " + accessToken);        		
			httpPost.setHeader("Content-Type", "application/json");
			
			//editable link
			JSONObject content = new JSONObject();
			// Asks for an editable link. The result is read from link.webUrl, and a missing "link"
			// object or a failed request gives null.
			content.put("type", "edit");
			StringEntity entity = new StringEntity(content.toString(), "UTF-8");
			
			httpPost.setEntity(entity);
			
	    	HttpClient http = newHttpClient();
	    	HttpResponse response = http.execute(httpPost);
	        
	    	Map responseMap = parseResponse(response);
	    	if (getMapValue(responseMap, "error") != null)
				return null;        	
	    	
	    	if (responseMap.containsKey("link") == false)
	    		return null;
	    	
	    	Map link = (Map)responseMap.get("link");
	    	
	    	shareLink = (String)link.get("webUrl");	        
		}
		catch (Exception e)
		{
			shareLink = null;
		}		
		return shareLink;
	}
	
	@Override
	public void delServer(String userId, String password) {
		// for multi-threaded application, this is not an optimal way
		if (refreshTokens.size() == 0)
			loadConfig();
		
		// The load just above fills the maps from the file when they are empty. Without it, the
		// save below would rewrite the file with no accounts at all instead of dropping only this
		// one.
		synchronized(accessTokens) { accessTokens.remove(userId); }
		synchronized(refreshTokens) { refreshTokens.remove(userId); }
		// Drops the account's cached items together with its store.
		ItemCache.getInstance().removeStore(userId + "@Skydrv");
		saveConfig();
	}
	
	@Override
	public boolean deleteFile(String userId, String password, String path) {
		
		try
		{
			ItemCache.CacheItem item = findCacheEntry(userId, path);
			if (item == null)
				return false;
			
			String urlString = getGraphUrl();
			urlString += "/me/drive/items/" + item.remoteId;
			
			String accessToken = getAccessToken(userId, password);
			if (accessToken == null)
				return false;
			
			HttpDelete httpDel = new HttpDelete(urlString);
			httpDel.setHeader("Authorization", "bearer " + accessToken);
		    
	    	HttpClient http = newHttpClient();
	    	HttpResponse response = http.execute(httpDel);
	        
	    	Map responseMap = parseResponse(response);
	    	if (getMapValue(responseMap, "error") != null)
				return false;
	        
	    	// The local entry is removed only after the server confirms the delete, so a failed
	    	// request leaves the cache unchanged.
	    	ItemCache.getInstance().removeItem(item.storeId, item, true);
	        return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	@Override
	public boolean exists(String userId, String password, String path, boolean bRefresh) 
	{
		// The root is answered here because getFileInfo returns null for "/", which would
		// otherwise read as missing.
		if (path.equals("/") == true)
			return true;

		return (getFileInfo(userId, password, path, bRefresh) != null);
	}

	@Override
	public NetFileInfo getFileInfo(String userId, String password, String path, boolean bRefresh) 
	{
		// The root has no cache-backed info, so callers get null for "/".
		if (path.equals("/") == true)
			return null;
		
		try
		{
			ItemCache.CacheItem item = findCacheEntry(userId, path);
			if (item != null)
			{
				// Without refresh, the answer comes wholly from the cache and no request is made.
				if (bRefresh == false)
					return toFileInfo(item);
				else // if bRefresh is true, we need use get method to get the latest file info
				{					
					String urlString = getGraphUrl();
					urlString += "/me/drive/items/" + item.remoteId;
					
					String accessToken = getAccessToken(userId, password);
					if (accessToken == null)
						return null;
					
					HttpGet httpGet = new HttpGet(urlString);
					httpGet.setHeader("Authorization", "bearer " + accessToken);
				    
			    	HttpClient http = newHttpClient();
			    	HttpResponse response = http.execute(httpGet);
			        
			    	Map responseMap = parseResponse(response);
			    	if (getMapValue(responseMap, "error") != null)
						return null;
			        
			    	// parentItem can be null when the parent folder is not cached. In that case
			    	// the next lines throw and the method returns null. The refreshed entry
			    	// keeps the type of the cached entry.
			    	ItemCache.CacheItem parentItem = findCacheEntry(userId, getParentPath(path));
			    	ItemCache.CacheItem newItem = parseItem(responseMap, "");
			    	
			    	// The refreshed entry takes over the cached entry's store, local id and type,
			    	// so it stays tied to the same cache record.
			    	newItem.storeId = item.storeId;
					newItem.parentId = parentItem.id;
					newItem.path = path;			
					newItem.type = item.type;		
					newItem.id = item.id;
			    	
			    	ItemCache.getInstance().updateItem(newItem);

			    	return toFileInfo(newItem);
				}
			}
			else if (bRefresh == true)
			{	
				// For an uncached path with refresh, listing the parent loads all its children
				// into the cache, and the lookup is then tried once more. For example, "/a/b.txt"
				// lists "/a".
				String parentPath = getParentPath(path);
				if (parentPath != null)
				{
					//refresh parent
					listChildren(userId, password, parentPath, null);
					ItemCache.CacheItem newItem = findCacheEntry(userId, path);
					if (newItem != null)
						return toFileInfo(newItem);						
				}											
			}			
		}
		catch (Exception e)
		{
		}			
		
		return null;
	}

	@Override
	public InputStream getFileInputStream(String userId, String password, String path, long skipBytes) 
	{
		// for multi-threaded application, this is not an optimal way
		if (refreshTokens.size() == 0)
			loadConfig();		
			
		try
		{
			ItemCache.CacheItem item = findCacheEntry(userId, path);
			// Only cached files (type 0) with a remote id can be read. Folders and unknown paths
			// give null.
			if (item != null && item.type == 0 && item.remoteId != null)
			{
				String urlString = getGraphUrl();
				urlString += "/me/drive/items/" + item.remoteId;
				urlString += "/content";
			
				HttpGet get = new HttpGet(urlString);
				// A non-zero skip asks for an open-ended range so the stream starts at that byte.
				// For example, 1000 sends "bytes=1000-".
				if (skipBytes != 0)
			    	get.addHeader("Range", "bytes=" + skipBytes + "-");	

				HttpClient http = newHttpClient();
				
				String accessToken = getAccessToken(userId, password);
				if (accessToken == null)
					return null;
				
				get.setHeader("Authorization", "bearer " + accessToken);
				HttpResponse response = http.execute(get);
				// Any 2xx status is accepted, which includes 206 for a range request.
				if (response.getStatusLine().getStatusCode() >= 200 &&
						response.getStatusLine().getStatusCode() < 300)
				{
					HttpEntity entity = response.getEntity();
					if (entity != null) 
						return new BufferedInputStream(entity.getContent()) 
						{
							@Override
							public void close() throws IOException 
							{
								// Aborting the request on close releases the connection without
								// reading the rest of the body.
								try { get.abort(); } catch (Exception e) {}
								super.close();
							}
						};
				}
			}		
		}
		catch (Exception e)
		{
		}
		
		return null;
	}

	@Override
	public long getFileLength(String userId, String password, String path)
	{
		// Unknown or uncached paths report length 0, the same as an empty file.
		NetFileInfo info = getFileInfo(userId, password, path, false);
		if (info == null)
			return 0;
		
		return info.size;
	}

	@Override
	public OutputStream getFileOutputStream(String userId, String password, String path, long size, boolean rewrite) 
	{			
		try
		{	
			String trimmedPath = trimTrailingSlash(path); //remove the trailing / if necessary

			String parentPath = getParentPath(trimmedPath);
			// The parent must be the root or a cached folder. Otherwise no upload URL can be built
			// and null is returned.
			String parentItemPath = getItemPath(userId, parentPath);
			if (parentItemPath == null)
				return null;
			
			String accessToken = getAccessToken(userId, password);
			if (accessToken == null)
				return null;
			
			// The caller writes into out and the upload thread reads the same bytes from pin, so
			// the caller's writes and the HTTP request body flow at the same time.
			final UploadOutputStream out = new UploadOutputStream();
			final FastPipedInputStream pin = new FastPipedInputStream();
			try
			{
				pin.connect(out);
			}
			catch (IOException e1) 
			{
				return null;
			}

			boolean isLargeFile;
			// Sizes of 4194304 bytes (4 MiB) or more use a resumable upload session, and smaller
			// ones a single PUT. The choice rests on the size argument, so that argument must
			// match what the caller writes.
			if (size >= 4 * 1024 * 1024) 
				isLargeFile = true;
			else
				isLargeFile = false;

			String fileName = getFileName(trimmedPath);
			// URLEncoder turns spaces into "+", which are then written as "%20", and a literal "%"
			// into "%25". The extra replace turns "%25" into "%2525", so the name survives one more
			// level of decoding in the path. For example, "a%b" becomes "a%2525b".
			fileName = URLEncoder.encode(fileName).replace("+", "%20");
			fileName = fileName.replace("%25", "%2525");
			
			String urlString;
			if (isLargeFile)
			{							
				// createUploadSession returns null when the reply carries no uploadUrl.
				urlString = createUploadSession(parentItemPath, accessToken, fileName);
			}
			else 
			{
				urlString = getGraphUrl();
				// For example, parent "/me/drive/root" and file "a%20b.txt" give
				// ".../me/drive/root:/a%20b.txt:/content".
				urlString += parentItemPath + ":/" + fileName + ":/content";
			}

			final String uploadUrl = urlString;
			final boolean isLarge = isLargeFile;
			
			Thread tThread = new Thread()
			{
				@Override
				public void run() 
				{
					// The thread reports its outcome through out.setResult, and any exception
					// counts as a failed upload.
					boolean success = false;
					try 
					{
						if (isLarge)
						{
							success = uploadByChunks(uploadUrl, pin, size, userId, password);
						}
						else
						{
							success = uploadSingle(uploadUrl, pin, size, accessToken, userId, parentPath, trimmedPath);
						}
						
						out.setResult(success);
						pin.close();
					} 
					catch (Exception e) 
					{
						out.setResult(false);
					}
				}
			};

			// The thread and the pipe are handed to out before the thread starts, and the stream
			// is returned at once while the upload runs.
			out.setTask(tThread, pin);
			tThread.start();
			return out;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public String getLastErrorString(String userId)
	{
		return lastError;
	}

	@Override
	public long getLeftSpaceSize(String userId, String password, String path) {
		
		long remaining = 0;
		
		try
		{
			String urlString = getGraphUrl();
			urlString += "/me/drive";
		 
			HttpGet httpGet = new HttpGet(urlString);
			
			String accessToken = getAccessToken(userId, password);
			if (accessToken == null)
				return 0;
			
			// Falls back to "Bearer" when no type is stored for the account.
			String tokenType = getTokenType(userId);
			httpGet.setHeader("Authorization", tokenType + " " + accessToken);
		    
	    	HttpClient http = newHttpClient();
	    	HttpResponse response = http.execute(httpGet);
	        
	    	// A 401 means the stored token was rejected. It is dropped so that getAccessToken
	    	// refreshes it, and the request is sent one more time.
	    	if (response.getStatusLine().getStatusCode() == 401)
	    	{
	    		removeToken(userId);
	    		accessToken = getAccessToken(userId, password);
	    		tokenType = getTokenType(userId);
	    		
	    		httpGet = new HttpGet(urlString);
				httpGet.setHeader("Authorization", tokenType + " " + accessToken);
			    
		    	http = newHttpClient();
		    	response = http.execute(httpGet);	    		
	    	}
	    	
	    	Map responseMap = parseResponse(response);
	    	if (getMapValue(responseMap, "error") != null)
				return 0;
	        
	    	if (responseMap.containsKey("quota") == true)
	    	{
	    		Map<String,Object> quota = (Map<String,Object>)responseMap.get("quota");
	    		// A missing or non-Long "remaining" throws here, and the catch leaves the result
	    		// at 0.
	    		remaining = (Long)quota.get("remaining");
	    	}
		}
		catch (Exception e)
		{
		}
		return remaining;		
	}
	
	@Override
	public String getOAuthLoginUrl()
	{
		// Requests an authorization code returned to the redirect URL as a query parameter, with
		// the same scopes that the token requests use.
		Object[] params = { "client_id", APPLICATION_ID, "response_type", "code",
				"redirect_uri", REDIRECT_URL, "scope", SCOPES, "response_mode", "query" };

		return getSignInUrl() + LOGIN_URL + HttpUtils.buildGetUrl("", params, true);
	}
	
	@Override
	public boolean getRegisterPrepareInfo(Object[] result) {
		return false;
	}

	@Override
	public InputStream getThumbnail(String userId, String password, String path) 
	{
		try
		{
			ItemCache.CacheItem item = findCacheEntry(userId, path);
			if (item != null && item.type == 0 && item.remoteId != null)
			{
				String urlString = getGraphUrl();
				urlString += "/me/drive/items/" + item.remoteId;
				urlString += "/thumbnails/0/small/content";
			    
				HttpGet get = new HttpGet(urlString);				
				HttpClient http = newHttpClient();
				
				String accessToken = getAccessToken(userId, password);
				if (accessToken == null)
					return null;
				
				get.setHeader("Authorization", "bearer " + accessToken);
				HttpResponse response = http.execute(get);
				if (response.getStatusLine().getStatusCode() == 200 || 
						response.getStatusLine().getStatusCode() == 203)
				{
					HttpEntity entity = response.getEntity();
					if (entity != null) 
						return entity.getContent();
				}
			}		
		}
		catch (Exception e)
		{
		}
		
		return null;
	}

	@Override
	public String getUserLoginName(String code) 
	{
        try 
        {
        	// Make OAuth server to build tokens from Authorization Code.
        	Object[] tokenParams = 
        	{ 
        		"client_id", APPLICATION_ID,
        		"grant_type", GRANT_TYPE,
        		"scope", SCOPES,
        		"code", code,
        		"redirect_uri", REDIRECT_URL };

        	// Exchanges the authorization code for access and refresh tokens at the token
        	// endpoint.
        	String url = getSignInUrl() + TOKEN_URL;

        	HttpPost httpPost = new HttpPost(url);        
        	HttpUtils.setParameters(httpPost, tokenParams);
        	
        	HttpClient httpclient = newHttpClient();
        	HttpResponse myResponse = httpclient.execute(httpPost);
            
            Map<String, Object> myTokenMap = parseResponse(myResponse);
            
            if (myTokenMap == null)
            	return null;
            
            if (myTokenMap.containsKey("error") == true)
            	return null;
            
            String accessToken = (String)myTokenMap.get("access_token");
            String tokenType = (String)myTokenMap.get("token_type");
            String refreshToken = (String)myTokenMap.get("refresh_token");
            
            if(accessToken == null)
                return null;

        	String requestUrl = getGraphUrl();
	        // Fetches the signed-in profile to derive the account name.
	        requestUrl += "/me?suppress_response_codes=true&suppress_redirects=true";
			
            HttpGet get = new HttpGet(requestUrl);
			
			HttpClient http = newHttpClient();
			get.setHeader("Authorization", tokenType + " " + accessToken);
			HttpResponse response = http.execute(get);
			
            Map<String, Object> myJasonMap = parseResponse(response);

            if (myJasonMap == null)
            	return null;
        
            // The name is the display name, else the user id, else "OneDrive_". A random int is
            // then appended, so "x" with -42 becomes "x-42", and signing in twice creates two
            // separate accounts.
            String user = (String) myJasonMap.get("displayName");
            if (user == null || user.length() == 0)
            {
            	user = (String) myJasonMap.get("id");
            	if (user == null || user.length() == 0)
            		user = "OneDrive_";            		
            }
            
        	Random randomGenerator = new Random();
        	user += randomGenerator.nextInt();
        	
            // user cannot be null after the append, so this branch always runs.
            if (user != null) 
            {
            	synchronized(accessTokens) 
            	{
            		// Reading the file before the first put keeps accounts already saved there
            		// from being lost in the save below.
            		if (accessTokens.size() == 0)
            			loadConfig();
            		
            		accessTokens.put(user, accessToken);
                	ItemCache.getInstance().addStore(user + "@Skydrv");
            	}
            	
            	if (refreshToken != null)
            	{
            		synchronized(refreshTokens) { refreshTokens.put(user, refreshToken); }
            	}

            	int expIn = HttpUtils.getInt(myTokenMap, "expires_in");
                // For example, expires_in 3600 gives now + 3600000 ms.
                long expiryTime = System.currentTimeMillis() + expIn * 1000;

                tokenExpiries.put(user, expiryTime);
            	saveConfig();
            }
            
            return user;
        } 
        catch (Exception e) 
        {
        	return null;       
        }
	}	

	@Override
	public boolean isDir(String userId, String password, String path)
	{
		NetFileInfo info = getFileInfo(userId, password, path, false);
		if (info == null)
			return false;
		
		return info.isDirectory;
	}

	@Override
	public boolean isPagingSupported() {
		return true;
	}

	@Override
	public Map<String, NetFileInfo> listFiles(String userId, String password,
			String path, boolean bRefresh, INetRefreshCallback progressListener, 
			HashMap<String, Object> sourceInfo) 
	{
		if (path == null)
			return null;
			
		// for multi-threaded application, this is not an optimal way
		if (refreshTokens.size() == 0)
			loadConfig();
		
		// These calls create the account's store if it does not exist yet. Their results are not
		// used.
		getAccountId(userId);
		findCacheEntry(userId, path);
		try
		{
			// sourceInfo carries the paging state from one call to the next (see listChildren).
			HashMap<String, ItemCache.CacheItem> children = listChildren(userId, password, path, sourceInfo);
			if (children == null)
				return null;
			
			HashMap<String, NetFileInfo> fileTable = new HashMap<String, NetFileInfo>();
			for (String key : children.keySet())
			{
				ItemCache.CacheItem item = children.get(key);
				NetFileInfo info = toFileInfo(item);
				if (info != null)
				{
					fileTable.put(key, info);
					
					if (item.intentFileUrl != null)
						info.putExtra("intent_file_url", item.intentFileUrl);
					
					if (item.webFileUrl != null)
						info.putExtra("web_file_url", item.webFileUrl);
					
					fileTable.put(key, info);
				}
			}
			
			return fileTable;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public boolean mkDirs(String userId, String password, String path) {
		return createFile(userId, password, path, true);
	}

	@Override
	public boolean moveFile(String userId, String password, String from,
			String to) 
	{
		return transferItem(userId, password, from, to, true);
	}
	
	@Override
	public boolean removeShare(String userId, String password, String path,
			HashMap<String, Object> sourceInfo) {
		
		try
		{
			ItemCache.CacheItem item = findCacheEntry(userId, path);
			if (item == null)
				return false;
			
			String urlString = getGraphUrl();
			urlString += "/me/drive/items/" + item.remoteId + "/permissions";
			
			String accessToken = getAccessToken(userId, password);
			if (accessToken == null)
				return false;
			
			HttpGet httpGet = new HttpGet(urlString);
			httpGet.setHeader("Authorization", "bearer " + accessToken);
			
	    	HttpClient http = newHttpClient();
	    	HttpResponse response = http.execute(httpGet);
	        
	    	Map responseMap = parseResponse(response);
	    	// The permissions list is under "value", and a missing or non-array value fails the
	    	// call.
	    	Object permissions = responseMap.get("value");
	    	if (getMapValue(responseMap, "error") != null || (permissions instanceof JSONArray) == false)
				return false;
	    	
	    	// the shares are the permissions that carry a link
	    	for (Object obj : (JSONArray)permissions)
	    	{
	    		Map permission = (Map)obj;
	    		if (permission.containsKey("link") == false)
	    			continue;
	    		
	    		// Each link permission is deleted by its id. The first failed delete returns false
	    		// and leaves the remaining links in place.
	    		HttpDelete httpDel = new HttpDelete(urlString + "/" + permission.get("id"));
	    		httpDel.setHeader("Authorization", "bearer " + accessToken);
	    		
	    		response = newHttpClient().execute(httpDel);
	    		if (getMapValue(parseResponse(response), "error") != null)
	    			return false;
	    	}
	        return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public boolean renameFile(String userId, String password, String from,
			String to) {
		
		try
		{
			ItemCache.CacheItem item = findCacheEntry(userId, from);
			if (item == null)
				return false;
			
			String urlString = getGraphUrl();
			urlString += "/me/drive/items/" + item.remoteId;
			
			String accessToken = getAccessToken(userId, password);
			if (accessToken == null)
				return false;
			
			// Only the last segment of "to" is sent, so the item stays in its folder. For example,
			// "/a/old.txt" to "/a/new.txt" sends the name "new.txt".
			String fileName = getFileName(to);
			
			
			HttpEntityEnclosingRequestBase httpPatch = new HttpPatch(urlString);	
			httpPatch.setHeader("Authorization", "bearer " + accessToken);			    
	    	
			httpPatch.setHeader("Content-Type", "application/json");
			
			JSONObject content = new JSONObject();
			content.put("name", fileName);
			
			String conStr = content.toString();		
			StringEntity entity = new StringEntity(conStr, "UTF-8");
			httpPatch.setEntity(entity);
			
	    	HttpClient http = newHttpClient();
	    	HttpResponse response = http.execute(httpPatch);
	        
	    	Map responseMap = parseResponse(response);
	    	if (getMapValue(responseMap, "error") != null)
				return false;
	         	        	
	    	ItemCache itemCache = ItemCache.getInstance();
	    	// Once the server accepts the rename, the cache entry takes the full new path.
	    	item.path = to;
	    	itemCache.updateItem(item);		        
	        
	    	return true;
		}
		catch (Exception e)
		{
			
		}
		return false;
	}

	@Override
	public void setConfigDir(String cacheDir, String configDir) 
	{
		this.configDir = configDir;
		
		// Sets the token file's directory and initialises the item cache in cacheDir.
		ItemCache.init(cacheDir);
	}

	@Override
	public void setPrivateContent(String userId, String password, Object content) {
        String jsonString = (String) content;
	}
	
	/**
	 * Reads the whole body as text and parses it as a JSON object. An empty or missing body gives
	 * an empty map with no "error" key. Unparseable text gives a map whose "error" is "Unknown
	 * Error", which callers that check that key treat as failure. A JSON array body fails the Map
	 * cast and throws from this method.
	 */
	public Map parseResponse(HttpResponse response) throws IOException 
	{
		String responseString = HttpUtils.readResponse(response);
		Map<String, Object> map;
		try 
		{
			if(responseString == null || responseString.length() == 0)
				return new HashMap<String, Object>();			

			JSONParser parser = new JSONParser();
			map = (Map) parser.parse(responseString);
		}
		catch (ParseException e) 
		{
			map = new HashMap<String,Object>();	
			map.put("error", "Unknown Error");
		}

		return map;
	}

	@Override
	public int register(String userId, String password, Object[] extParams) {
		return 100;
	}
			
	/**
	 * Both arguments go straight to getAccessToken, which uses the first as the account key. True
	 * means a token was cached or could be refreshed.
	 */
	private boolean hasToken(String accessToken, String refreshToken)
	{
		String token = getAccessToken(accessToken, refreshToken);
		if (token == null)
			return false;
		
		return true;
	}
	
	/**
	 * Converts a cache entry into the file info callers see. Every entry is reported readable and
	 * writable.
	 */
	private NetFileInfo toFileInfo(ItemCache.CacheItem item)
	{
		if (item == null)
			return null;
		
		NetFileInfo fi = new NetFileInfo();
				
		fi.path = item.path;
		fi.name = getFileName(fi.path);
		fi.lastModifiedTime = item.modifiedTime;
		// The cache stores seconds and NetFileInfo takes milliseconds. For example, 1500 becomes
		// 1500000.
		fi.lastModifiedTime *= 1000;
		
		fi.readable = true;
		fi.writable = true;
		// A name that starts with a dot counts as hidden.
		fi.hidden = fi.name.startsWith(".");
		
		fi.isDirectory = (item.type == 1);
		fi.size = item.size;
		
		fi.folder_type = 0;
		
		return fi;
	}
	
	/**
	 * Sends the piped bytes as one PUT body of exactly size bytes, then builds a file entry from
	 * the reply's id and size and stores it under path.
	 */
	private boolean uploadSingle(final String uploadUrl, final InputStream in, long size, String accessToken,
			String userId, String parentPath, String path) throws IOException
	{
		HttpPut httpPut = new HttpPut(uploadUrl);	
		httpPut.setHeader("Authorization", "bearer " + accessToken);			    
    	
		LargeInputStreamEntity ent = new LargeInputStreamEntity(in, size);			
		
		httpPut.setEntity(ent);
		
		HttpClient http = newHttpClient();
    	HttpResponse response = http.execute(httpPut);
        
    	Map responseMap = parseResponse(response);

    	if (responseMap == null || responseMap.containsKey("error"))
    		return false;
    	
    	// The parent folder has to be cached here, since the new entry takes its store and id.
    	ItemCache.CacheItem parentItem = findCacheEntry(userId, parentPath);
    	ItemCache.CacheItem item = new ItemCache.CacheItem();					
		item.storeId = parentItem.storeId;
		item.parentId = parentItem.id;
		item.path = path;
		item.type = 0;
		
		if (responseMap.containsKey("size") == true)
		{
			try
			{
				Object o = responseMap.get("size");
				
				if (o instanceof Long)
					item.size = (Long)o;
				else
					item.size = Long.parseLong("" + o);
			}
			catch (Exception e)
			{				
			}
		}
		
		item.remoteId = (String)responseMap.get("id");		
		// Deleting the old entry first leaves a single cache record for the path when a file is
		// overwritten.
		ItemCache.getInstance().deleteItem(item.storeId, path);	
		ItemCache.getInstance().addItem(item);
				
		return true;
	}
	
	// Returns the upload URL
	private String createUploadSession(String parentItemPath, String accessToken, String fileName) throws Exception
	{		
		String urlString = getGraphUrl();
		urlString += parentItemPath + ":/";
		urlString += fileName + ":/createUploadSession";
		
		HttpPost httpPost = new HttpPost(urlString);	
		httpPost.setHeader("Authorization", "bearer " + accessToken);			    
    	
		httpPost.setHeader("Content-Type", "application/json");		
		
    	HttpClient http = newHttpClient();
    	HttpResponse response = http.execute(httpPost);
        
    	Map responseMap = parseResponse(response);
        
    	// The returned session URL is absolute. It is used as is for every chunk PUT and size
    	// query, with no Graph base added.
    	if (responseMap.containsKey("uploadUrl") == true)
    	{
    		return (String)responseMap.get("uploadUrl");
    	}
    	else
    	{
    		return null;
    	}
	}
	
	/**
	 * Sends buffer[bufferOffset, bufferOffset + chunkSize) as one PUT with a Content-Range header.
	 * For example, offset 10485760, chunkSize 5242880 and size 15728640 give "bytes
	 * 10485760-15728639/15728640". Any exception maps to 3, so the caller goes on to query how
	 * much arrived.
	 */
	private int uploadChunk(String uploadUrl, String accessToken, long offset, int chunkSize, long size, byte[] buffer, int bufferOffset)
	{
		try
		{
			HttpPut httpPut = new HttpPut(uploadUrl);				
	    	httpPut.setHeader("Content-Range", "bytes " + offset + "-" + (offset + chunkSize - 1) + "/" + size);

	    	ByteArrayInputStream body = new ByteArrayInputStream(buffer, bufferOffset, chunkSize);
			LargeInputStreamEntity ent = new LargeInputStreamEntity(body, chunkSize);
			httpPut.setEntity(ent);				
	    	
	        HttpClient http = newHttpClient();
	    	HttpResponse response = http.execute(httpPut);	    		    	
			
	    	int code = response.getStatusLine().getStatusCode();
	    	if (code == 200 || code == 201)
	    		return 0;	// the whole file has been uploaded
	    	else if (code == 202)
	    		return 1;	// the chunk has been accepted, more data is expected
	    	else if (code < 500)
	    		return 2;	// client error
	    	else
	    		return 3;	// server error, the uploaded size should be queried before going on
		}
		catch (Exception e)
		{
			return 3;
		}
	}
	
	/**
	 * Fills a buffer from the input, uploads it, and after a server error asks the session how
	 * much arrived before resending from that point. totalUploaded counts bytes the server has
	 * confirmed, read is the size of the current chunk, and countSinceLastQuery is the part of the
	 * chunk already received. For example, 25 MiB with a 10 MiB buffer is sent as 10, 10 and 5 MiB
	 * chunks.
	 */
	private boolean uploadByChunks(String uploadUrl, InputStream in, long size, String userId, String password) throws IOException
	{
		int chunkSize = chooseChunkSize();
    	byte[] buffer = new byte[chunkSize];
    	    	
    	long totalUploaded = 0; //total uploaded
    	long offset = 0;     	//bytes read from the input so far
    	
    	while (true)
    	{
    		int read = 0;
    		
    		int targetReadSize = 0;
    		// The last chunk holds only the remainder, size - offset.
    		if (size - offset > buffer.length)
    			targetReadSize = buffer.length;
    		else
    			targetReadSize = (int)(size - offset);
    		
    		while (read < targetReadSize)
    		{
    			int readPart = in.read(buffer, read, targetReadSize - read);
    			// Input that ends before size bytes have arrived fails the upload.
    			if (readPart == -1)
    				return false;
    			
    			read += readPart;
    		}
    		
    		offset += read;
    		
    		// Retry state is reset for each chunk. Six failures, counting sends and size queries
    		// together, end the upload. The wait starts at 2 s and doubles on every failure, so
    		// the first sleep is 4 s, then 8 s and 16 s.
    		int countSinceLastQuery = 0;
    		int failedCount = 0;
    		int wait = 2000;
    		
    		while (failedCount < 6) 
    		{
    			// The token is fetched on every attempt because a long upload can outlive it. Each
    			// attempt sends read - countSinceLastQuery bytes starting at totalUploaded +
    			// countSinceLastQuery. For example, if 3 MiB of a 10 MiB chunk were received, 7
    			// MiB are sent from buffer position 3 MiB.
    			String accessToken = getAccessToken(userId, password);
    			if (accessToken == null)
    				return false;
    			
    			// if the whole file is uploaded, return true
    			// if the chunk was accepted, break to read the next chunk
    			// if uploading failed with no hope to recover, return false
    			// on a server error, increment the failedCount and enter the recover mode below
    			int result = uploadChunk(uploadUrl, accessToken, totalUploaded + countSinceLastQuery, read - countSinceLastQuery, size, buffer, countSinceLastQuery);
    			if (result == 0)
    			{
    				return true;
    			}
    			else if (result == 1)
    			{
    				// The whole chunk is confirmed, so the next one can be read.
    				totalUploaded += read;
    				break;
    			}
    			else if (result == 2)
    			{
    				return false;
    			}
    			else if (result == 3)
    			{
    				failedCount++;
    				wait *= 2;
    			}    			
				
				// queryUploadedSize returns 0 for an unexpected status. For the first chunk that
				// falls inside the chunk and resends it whole, and for later chunks it lies below
				// totalUploaded, which ends the upload.
				long sizeReceivedByServer = 0;
				
				// recover mode to resume the failed uploading					
				while (failedCount < 6) 
				{
					try { Thread.sleep(wait); } catch (Exception e) { }							
					
					accessToken = getAccessToken(userId, password);
					if (accessToken == null)
						return false;
					
					try 
					{
						sizeReceivedByServer = queryUploadedSize(uploadUrl, accessToken, size);
						if (sizeReceivedByServer == size)
						{
							//all are uploaded
							return true;
						}
						else if (sizeReceivedByServer == -1)
						{
							//failed
							return false;
						}
						else
						{
							break;
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						
						failedCount++;
						wait *= 2;
					}
				}
					
				// The recovery loop ends either by reaching six failures or with a size inside or
				// at the end of the current chunk.
				if (failedCount >= 6)
				{
					com.pelvorix.android.util.Logger.e("OneDriveFileSystem", "get uploaded size failed, upload failed");
					return false;
				}
				else 
				{
					//locate the breakpoint
					if (sizeReceivedByServer == totalUploaded + read) 
					{
						//the whole chunk was received, goto next loop
						totalUploaded += read;
						break;
					}
					else if (sizeReceivedByServer < totalUploaded ||
							sizeReceivedByServer >= totalUploaded + read)
					{
						//the received size is outside this chunk, no way to recover
						return false;
					}
					else //(sizeReceivedByServer < totalUploaded + read)
					{						
						//should re-upload from breakpoint
						countSinceLastQuery = (int)(sizeReceivedByServer - totalUploaded);								
					}
				}
    		}
    		
    		// Stops once every byte is confirmed. A 200 or 201 from the server, reported as result
    		// 0, normally ends the upload earlier.
    		if (totalUploaded >= size)
        	{
        		break;
        	}
    	}
			
		return true;
	}

	/**
	 * Builds a cache entry from one JSON drive item placed under path. A "folder" key gives type
	 * 1, and the name is joined to path, so "/" with "a" gives "/a" and "/x" gives "/x/a". Folders
	 * get size 0, and a bad size or date leaves that field unset. The store, parent and local ids
	 * are left for the caller to fill. A value that is not a map, or a name that is not a string,
	 * gives null.
	 */
	private ItemCache.CacheItem parseItem(Object obj, String path)
	{ 
		try 
		{
			Map<String, Object> contentItem = (Map<String, Object>) obj;
			
			ItemCache.CacheItem item = new ItemCache.CacheItem();
			item.type = contentItem.containsKey("folder") ? 1 : 0;		                       				
			
			String name = (String) contentItem.get("name");
			
			if (path.endsWith("/"))
				item.path = path + name;
			else			
				item.path = path + "/" + name;
			
			if (item.type == 0)
			{
				try
				{
					Object o = contentItem.get("size");					
					if (o instanceof Long)
						item.size = (Long)o;
					else
						item.size = Long.parseLong("" + o);
				}
				catch (Exception e)
				{				
				}
			}
			else
				item.size = 0;
			
			item.remoteId = (String)contentItem.get("id");
			try
			{
				String tString = (String)contentItem.get("lastModifiedDateTime");
				
				long dateTime = dateFormat.parse(tString).getTime();
				// Stored in seconds. For example, 1500000 ms becomes 1500.
				item.modifiedTime = (int)(dateTime / 1000);
			}
			catch (Exception e)
			{				
			}			
			
			return item;
		}
		catch (Exception e)
		{
			return null;
		}
	}	
	
	private HashMap<String, ItemCache.CacheItem> listChildren(String userId, String password, String path, HashMap paging) 
	{
		int storeId = getAccountId(userId);		
		
		ItemCache.CacheItem parentItem = findCacheEntry(userId, path); 

		try
		{
			HashMap<String, ItemCache.CacheItem> resultItems;
			
			String accessToken = getAccessToken(userId, password);
			if (accessToken == null)
				return null;
			
			String parentItemPath = getItemPath(userId, path);
			
			// These defaults reach the URL only when paging is on.
			int limit = 10000;
			int offset = 0;
			
			boolean bPaging = false;
			HashMap<String, ItemCache.CacheItem> totalEntries = null; //for paging purpose
			
			if (paging != null && paging.containsKey("limit") && paging.containsKey("offset"))
			{
				//converts the returned type to Java type
				limit = (Integer)paging.get("limit");
				offset = (Integer)paging.get("offset");
				
				// A limit of 0 or less leaves paging off even when both keys are present.
				if (limit > 0)
				{
					if (!paging.containsKey("total_entries"))
						paging.put("total_entries", new HashMap<String, ItemCache.CacheItem>());
					
					totalEntries = (HashMap<String, ItemCache.CacheItem>)paging.get("total_entries");
					bPaging = true;
				}
			}
			
			String urlString;
			
			// A stored next link marks a follow-up page. Its URL is used as is, and limit and
			// offset are not added again.
			boolean isStartingPage = paging == null || !paging.containsKey("@odata.nextLink");
			if (isStartingPage)
			{
				urlString = getGraphUrl();
				urlString += parentItemPath + "/children";
				urlString += "?suppress_response_codes=true&suppress_redirects=true";
				
				if (bPaging)
				{
					urlString += "&limit=" + limit;
					urlString += "&offset=" + offset;
					urlString += "&top=" + limit;
				}				
			}
			else 
			{
				urlString = (String)paging.get("@odata.nextLink");
			}
			
			HttpGet httpGet = new HttpGet(urlString);
			
			String tokenType = "bearer";
			httpGet.setHeader("Authorization", tokenType + " " + accessToken);			    
	    	HttpClient http = newHttpClient();
	    	HttpResponse response = http.execute(httpGet);
	        
	    	Map responseMap = parseResponse(response);
			    	
	    	Map error = (Map)getMapValue(responseMap, "error");
	    	if (error != null)
	    	{
	    		String code = (String)error.get("code");
	    		// Only an expired-token error gets a retry, once, with a refreshed token. Any
	    		// other error gives null.
	    		if (code.equals("request_token_expired") == true)
	    		{
	    			removeToken(userId);
					accessToken = getAccessToken(userId, password);
					
					httpGet = new HttpGet(urlString);
					httpGet.setHeader("Authorization", tokenType + " " + accessToken);			    
			    	http = newHttpClient();
			    	response = http.execute(httpGet);		        	    	
			    	
			    	responseMap = parseResponse(response);
			    	
					if (getMapValue(responseMap, "error") != null)
						return null;
	    		}
	    		else
	    		{
	    			return null;
	    		}
	    	}			
			
			Object contents = responseMap.get("value");
			if (contents == null)
				return null;			
			
			String nextLink = (String)responseMap.get("@odata.nextLink");
			// The next link is kept for the following call, or removed after the last page so that
			// a later call starts from the first page.
			if (paging != null)
			{
				if (nextLink != null)
				{
					paging.put("@odata.nextLink", nextLink);
				}
				else if (paging.containsKey("@odata.nextLink") == true)
				{
					paging.remove("@odata.nextLink");
				}
			}
			
			resultItems = new HashMap<String, ItemCache.CacheItem>();
			
			if (contents instanceof JSONArray) 
			{
				for (Object obj : (JSONArray)contents) 
				{						
						ItemCache.CacheItem item = parseItem(obj, path);
						if (item != null)
						{
							// Children are keyed by full path, so each path appears once.
							resultItems.put(item.path, item);
							if (totalEntries != null)
								totalEntries.put(item.path, item);
						}						
				}
			}
			
			boolean bRoot = "/".equals(path);
			
			// going to save source
			if (parentItem == null) 
			{			
				ItemCache.CacheItem item = new ItemCache.CacheItem();					
				item.storeId = storeId;				
				item.path = path;
				item.type = 1;
				
				if (bRoot == true)
				{
					item.parentId = 0;	//force to query the root
					item.remoteId = fetchRootId(accessToken);
				}
				else
				{
					item.parentId = ItemCache.getInstance().findItemId(storeId, getParentPath(path));
				}
				
				ItemCache.getInstance().addItem(item);							
				parentItem = ItemCache.getInstance().findItem(storeId, path);
			}
			else if (bRoot == true)
			{
				if ((parentItem.remoteId == null || parentItem.remoteId.length() == 0))
				{
					parentItem.remoteId = fetchRootId(accessToken);
					if (parentItem.remoteId != null)
						ItemCache.getInstance().updateItem(parentItem);
				}
			}
			
			if (bPaging)
			{
				// The last page is one that is empty, shorter than the limit, or has no next link.
				// All gathered entries are then saved as the folder's children in one call and
				// "loadFinished" is set. Earlier pages are saved with the partial flag set to
				// true.
				if (resultItems.size() == 0 || resultItems.size() < limit || nextLink == null)
				{
					ItemCache.getInstance().saveChildren(storeId, parentItem.id, totalEntries, false);	// now there are no more parts, so it's done, save all children
					totalEntries.clear();
					
					paging.remove("total_entries");				
					paging.put("loadFinished", Boolean.TRUE);
				}
				else
				{
					//keep the page as a partial result
					ItemCache.getInstance().saveChildren(storeId, parentItem.id, resultItems, true);
				}
			}
			else
			{
				ItemCache.getInstance().saveChildren(storeId, parentItem.id, resultItems, false);	//just save the children
			}
					
			return resultItems; 
    	}
		catch (Exception e)
		{
			// Dropping the next link after a failure makes the next call start again at the first
			// page.
			if(paging != null && paging.containsKey("@odata.nextLink") == true)
				paging.remove("@odata.nextLink");
		}
		return null;
	}
	
	/**
	 * Returns the parent without a trailing slash, except for the root. For example, "/a/b/"
	 * gives "/a", "/a" gives "/", and "/" gives null.
	 */
	private String getParentPath(String path)
	{
		if (path.equals("/") == true)
			return null;
		
		if (path.endsWith("/") == true)
			path = path.substring(0, path.length() - 1);
		
		int index = path.lastIndexOf('/');
		if (index >= 0)
		{
			// A top-level item's parent is "/", which getItemPath maps to
			// /me/drive/root.
			return index == 0 ? "/" : path.substring(0, index);
		}
		else
		{
			// A path with no slash has no parent.
			return null;
		}			
	}

	/**
	 * Returns the last segment, ignoring one trailing slash: "/a/b/" gives "b". Both "/" and a
	 * string with no slash give null.
	 */
	private String getFileName(String path)
	{
		if (path.equals("/") == true)
			return null;
		
		path = trimTrailingSlash(path);
		
		int index = path.lastIndexOf('/');
		if (index >= 0)
		{
			return path.substring(index + 1);
		}
		else
		{
			return null;
		}			
	}
	
	/**
	 * Drops only the cached access token. The refresh token stays, so the next getAccessToken call
	 * fetches a new access token.
	 */
	private boolean removeToken(String userId)
	{
		synchronized (accessTokens) 
		{
			accessTokens.remove(userId);
			return true;
		}			
	}
	
	/**
	 * Moves the item with a PATCH, or copies it with a POST to /copy, into the cached folder that
	 * is the parent of "to". The body carries only the new parent's remote id, so the item keeps
	 * its remote name. Only a move updates the cache, and a copy shows up after the target folder
	 * is listed again.
	 */
	private boolean transferItem(String userId, String password, String from, String to, boolean isMove)
	{		
		try
		{						
			ItemCache.CacheItem item = findCacheEntry(userId, from);
			
			String urlString = getGraphUrl();
			urlString += "/me/drive/items/" + item.remoteId;
			
			HttpEntityEnclosingRequestBase temp;
			if (isMove == true)
			{
				temp = new HttpPatch(urlString);				
			}
			else
			{
				urlString += "/copy";
				temp = new HttpPost(urlString);	
			}
			
			String accessToken = getAccessToken(userId, password);
			if (accessToken == null)
				return false;
			
			// The target folder must be cached, because its remote id is needed for the request
			// body.
			ItemCache.CacheItem toItem = findCacheEntry(userId, getParentPath(to));
			if (toItem == null)
				return false;
			
			HttpEntityEnclosingRequestBase httpPost = temp;
			httpPost.setHeader("Authorization", "bearer " + accessToken);			    
			
			httpPost.setHeader("Content-Type", "application/json");
			
	    	JSONObject content = new JSONObject();
	    	JSONObject parent = new JSONObject();
	    	
	    	parent.put("id", toItem.remoteId);
	    	
	    	content.put("parentReference", parent);
	    	
	    	String conStr = content.toString();		
			StringEntity entity = new StringEntity(conStr, "UTF-8");
			httpPost.setEntity(entity);
			
	    	HttpClient http = newHttpClient();
	    	HttpResponse response = http.execute(httpPost);
	        
	    	Map responseMap = parseResponse(response);
	    	if (getMapValue(responseMap, "error") != null)
				return false;
	        
	    	if (isMove == true)
	    	{
	    		ItemCache itemCache = ItemCache.getInstance();
	    		
	    		item.parentId = toItem.id;
	    		item.path = to;
	    		itemCache.updateItem(item);		        
	    	}
	        
	    	return true;
		}
		catch (Exception e)
		{
		}
		return false;		
	}
	
	/**
	 * Requests the drive root and returns its id, or null on any error.
	 */
	private String fetchRootId(String accessToken)
	{
		try
		{
			String urlString = getGraphUrl();
			urlString += "/me/drive/root";
					
			HttpGet httpGet = new HttpGet(urlString);
			httpGet.setHeader("Authorization", "bearer " + accessToken);			    
	    	HttpClient http = newHttpClient();
	    	HttpResponse response = http.execute(httpGet);
	        
	    	Map responseMap = parseResponse(response);
			    	
	    	Object error = getMapValue(responseMap, "error");
	    	if (error == null)
	    		return (String)responseMap.get("id");
	    	else
	    		return null;
		}
		catch (Exception e)
		{	    	
	    	return null;
		}
	}
	
	// Returns the size received by the server, -1 if it can't be told, 0 on an unexpected status
	private long queryUploadedSize(String uploadUrl, String accesstoken, long totalSize) throws Exception
	{
		HttpPut put = new HttpPut(uploadUrl);
		put.setHeader("Content-Range", "bytes */" + totalSize);
		
		HttpEntity entity = new StringEntity("", "UTF-8");
		put.setEntity(entity);
		
		HttpClient http = newHttpClient();
    	HttpResponse response = http.execute(put);
    	
    	int status = response.getStatusLine().getStatusCode();
    	
    	long size = 0;
    	
    	if (status == 200 || status == 201) // uploaded totally
    	{
    		return totalSize;
    	}
    	else if (status == 308) // partially uploaded
    	{
    		Header[] headers = response.getHeaders("nextExpectedRanges");
        	if (headers == null || headers.length == 0)
        		return -1;
        	
			String range = headers[0].getValue();
			
			// Takes the start of the first expected range, which is the number of bytes already
			// received. For example, "1048576-2097151" and "1048576-" both yield 1048576.
			range = range.split("-")[0].trim();
			
			size = Long.parseLong(range);
			
			return size;
    	}
    	else
    	{
    		return 0;
    	}
	}
	
	/**
	 * Maps an account to its cache store id and creates the store on first use. 0 is what
	 * findStoreId returns when nothing matches.
	 */
	private int getAccountId(String userId)
	{	
		String reference = userId + "@Skydrv";
		int storeId = ItemCache.getInstance().findStoreId(reference);
		if (storeId == 0)
		{
			ItemCache.getInstance().addStore(reference);
			storeId = ItemCache.getInstance().findStoreId(reference); 
		}
		
		return storeId;
	}
	
	/**
	 * Returns the cached access token while it has more than one minute left, and otherwise
	 * redeems the stored refresh token for a new one. The first argument is the account key for
	 * all token maps, and the second is replaced by the stored refresh token. For example, a token
	 * with 90 s left is returned as is, while one with 30 s left is refreshed.
	 */
	private String getAccessToken(String accessToken, String refreshToken)
	{
		String token;
		synchronized (accessTokens)
		{
			token = accessTokens.get(accessToken);
		}
		
		if (token != null)
		{
			Long expiry = tokenExpiries.get(accessToken);
			if (expiry != null)
			{
				Long now = System.currentTimeMillis();
				
				// A token with no recorded expiry is also refreshed.
				if (expiry - now > 60 * 1000) //expires 1 minute ahead
				{
					return token;
				}
			}
		}
		
		synchronized (refreshTokens)
		{
			refreshToken = refreshTokens.get(accessToken);
		}
		
		// An account without a refresh token cannot be renewed, so null is returned.
		if (refreshToken == null)
			return null;
		
		try
		{	        
			Object[] params = { "client_id", APPLICATION_ID, "grant_type", "refresh_token",
	                "refresh_token", refreshToken, "scope", SCOPES,
	                "redirect_uri", REDIRECT_URL };

			HttpPost httpPost = new HttpPost(getSignInUrl() + TOKEN_URL);                       			
	        HttpUtils.setParameters(httpPost, params);
	        
	        HttpClient http = newHttpClient();
	    	HttpResponse response = http.execute(httpPost);
	        
	    	Map responseMap = parseResponse(response);
	    	if (response.getEntity() != null)
	    		response.getEntity().consumeContent();

	    	Object error = getMapValue(responseMap, "error");
	    	if (error != null)
	    		return null;
	        
	    	token = (String)responseMap.get("access_token");
	    	if (token == null)
	    		return null;	    	
	    	
	    	synchronized (accessTokens)
			{
	    		accessTokens.put(accessToken, token);
			}
	    	
	    	String newRefreshToken = (String)responseMap.get("refresh_token");
	    	// When the service issues a new refresh token it replaces the stored one, and the save
	    	// below writes the new state to disk.
	    	if (newRefreshToken != null && newRefreshToken.equals(refreshToken) == false)
		    {
		    	synchronized (refreshTokens)
		    	{
		    		refreshTokens.put(accessToken, newRefreshToken);
		    	}
		    }	 
	    	
	    	int expIn = HttpUtils.getInt(responseMap, "expires_in");
            long expiryTime = System.currentTimeMillis() + expIn * 1000;
            
            tokenExpiries.put(accessToken, expiryTime);
	    	
	    	saveConfig();
	    	return token;
		}
		catch (Exception e)
		{
			return null;
		}
    }
	
	private String getTokenType(String accountName)
	{
		synchronized (tokenTypes)
		{
			String type = tokenTypes.get(accountName);
			if (type == null)
				return "Bearer";
			
			return type;
		}
	}
	
	/**
	 * Writes one line per account that has an access token: the name, access token and refresh
	 * token joined by "#####" and ending in CRLF. The accessTokens lock is held while writing, and
	 * expiry times are not written.
	 */
	private boolean saveConfig()
	{
		synchronized (accessTokens)
		{
			File config = new File(configDir + "/Skydrv.cfg");
			config.delete();
				
			try
			{
				FileWriter out = new FileWriter(config);
				BufferedWriter bf =  new BufferedWriter(out);
				
				Iterator<HashMap.Entry<String, String>> keyValuePairs = accessTokens.entrySet().iterator();
					            
		        for (int i = 0; i < accessTokens.size(); i++) 
		        {
		        	HashMap.Entry<String, String> pair = keyValuePairs.next();		            
		        	String loginName = pair.getKey();
		        	
		        	bf.write(loginName + "#####" + pair.getValue() + "#####" + refreshTokens.get(loginName) + "\r\n");
		        }
				
				bf.flush();
				
				bf.close();
				
				return true;
			}
			catch (Exception e)
			{
				return false;
			}		
		}
	}	
	
	/**
	 * Reads Skydrv.cfg into new maps and swaps them in, replacing every token held in memory. A
	 * missing file yields empty maps.
	 */
	private boolean loadConfig()
	{
		HashMap<String,String> newAccessTokens = new HashMap<String,String>();
		HashMap<String,String> newRefreshTokens = new HashMap<String,String>();
		
		try
		{			
			File config = new File(configDir + "/Skydrv.cfg");
			
			if (config.exists() == true)
			{
				FileInputStream fstream = new FileInputStream(config);
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				  
				while ((strLine = br.readLine()) != null)
				{
					String[] result = strLine.split("#####"); //user + "#####" + access token + "#####" + refresh token
					
					// split drops trailing empty fields, so a line such as "a#####b#####" gives
					// two fields and is skipped.
					if (result.length != 3)
						continue;
					
					newAccessTokens.put(result[0], result[1]);
					newRefreshTokens.put(result[0], result[2]);
				}
				
				in.close();
			}
			
			synchronized (accessTokens)
			{
				accessTokens = newAccessTokens;
			}
			
			synchronized (refreshTokens)
			{
				refreshTokens = newRefreshTokens;
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}		
	}
		
	/**
	 * Turns a path into the resource path that the URL builders extend with "/children" or
	 * ":/name:/...". "/" gives "/me/drive/root", a cached item "/me/drive/items/<remoteId>", and
	 * anything else null.
	 */
	private String getItemPath(String userId, String path)
	{
		try
		{
			if (path.equals("/") == true)
			{
				return "/me/drive/root";
			}
			
			ItemCache.CacheItem item = findCacheEntry(userId, path);
			if (item != null)
			{
				return "/me/drive/items/" + item.remoteId;
			}
		}
		catch (Exception e)
		{			
		}
		return null;		
	}
	
	/**
	 * Looks up path in the account's store. The store is created when missing, so an account with
	 * nothing cached simply finds no item.
	 */
	private ItemCache.CacheItem findCacheEntry(String userId, String path)
	{
		int storeId = getAccountId(userId);
		if (storeId == 0)
			return null;
		
		int itemId = ItemCache.getInstance().findItemId(storeId, path);
		return ItemCache.getInstance().getItem(storeId, itemId);		
	}
	
	/**
	 * Picks the upload buffer size from free heap. 20 MiB or more gives 10 MiB, and 10 to 19 MiB
	 * gives 5 MiB. From 2 to 9 MiB it gives half the free amount in whole MiB, so 7 gives 3 MiB,
	 * and 1 MiB or less gives 512 KiB. The buffer is allocated once per upload.
	 */
	private int chooseChunkSize()
	{
		// chunk size depends on the free memory
		try
		{
			long free = Runtime.getRuntime().freeMemory();
			long freeInMega = free / (1024 * 1024);
			if (freeInMega >= 20) //>=20M
			{
				return 10 * 1024 * 1024;
			}
			else if (freeInMega >= 10) //>=10M
			{
				return 5 * 1024 * 1024;
			}
			else
			{				
				if (freeInMega <= 1)
					return 512 * 1024;
				
				return (int)(freeInMega / 2) * 1024 * 1024;
			}
		}
		catch (Throwable e)
		{
			return 1024 * 1024;
		}
	}

	private Object getMapValue(Map map, String key)
	{
		return map.get(key);
	}
	
	/**
	 * Removes one trailing slash except from the root. For example, "/a/" becomes "/a".
	 */
	private String trimTrailingSlash(String path)
	{
		if (path.endsWith("/") && path.equals("/") == false)
			path = path.substring(0, path.length() - 1);
		
		return path;
	}
	
	/**
	 * Builds a new client for each request, with its own connection manager, HTTP/1.1, UTF-8
	 * content charset and 30-second connect and read timeouts. The timeouts are set on the same
	 * params object the client receives. If construction throws, it falls back to a default client
	 * without these settings.
	 */
	private HttpClient newHttpClient() 
	{	
		try 
		{
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

		
			SchemeRegistry registry = new SchemeRegistry();
		    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		    registry.register(new Scheme("https", sf, 443));
	
		    ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
		    
		    HttpConnectionParams.setConnectionTimeout(params, 30000);
		    HttpConnectionParams.setSoTimeout(params, 30000);
	
		    return new DefaultHttpClient(ccm, params);
		} 
		catch (Exception e) 
		{
		    return new DefaultHttpClient();
		}
	}

	/** The Graph service's address: the setting "service_url_onedrive_graph", Microsoft's by default. */
	private static String getGraphUrl()
	{
		String url = ConfigUtil.getServiceUrl("onedrive_graph");
		return url != null ? url : "https://graph.microsoft.com/v1.0";
	}

	/** The sign-in service's address: the setting "service_url_onedrive_login", Microsoft's by default. */
	private static String getSignInUrl()
	{
		String url = ConfigUtil.getServiceUrl("onedrive_login");
		return url != null ? url : "https://login.microsoftonline.com/common/oauth2/v2.0";
	}

	private static final String APPLICATION_ID = "YOUR_CLIENT_ID";
	private static final String REDIRECT_URL = "https://login.microsoftonline.com/common/oauth2/nativeclient";
	/**
	 * offline_access is the scope that makes the token endpoint issue the refresh tokens this
	 * class stores.
	 */
	private static final String SCOPES = "openid offline_access https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/Files.ReadWrite.All";

	private static final String LOGIN_URL = "/authorize";
	private static final String TOKEN_URL = "/token";

	private static final String GRANT_TYPE = "authorization_code";
}
