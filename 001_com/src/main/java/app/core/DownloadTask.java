package app.core;

import android.net.Uri;

import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A task that downloads into targetPath; the finished notification opens that path.
 */
public class DownloadTask extends Task {
	protected String targetPath;
	protected String url;
	protected boolean append;
	/** Sent as the request's Referer header when not empty. */
	protected String referer;
	/** The finished dialog offers to open the downloaded file. */
	public boolean openWhenDone;
	/** Whether the download is followed in the notification bar. */
	public boolean showNotify;
	/** Whether the listeners care only about the end of the download. */
	public boolean onlyListenDone;

	/**
	 * Downloads url into dirPath under the url's last path segment; append continues a file that
	 * is already there instead of replacing it.
	 */
	public DownloadTask(FileSystemManager fileSystem, String url, String dirPath, boolean append) {
		this(fileSystem, url, dirPath, append, null);
	}

	public DownloadTask(FileSystemManager fileSystem, String url, String dirPath, boolean append, String referer) {
		this.url = url;
		this.append = append;
		this.referer = referer;
		String name = parse(url).getLastPathSegment();
		this.targetPath = new File(dirPath, name == null ? "download" : name).getAbsolutePath();
		putParam("title", new File(targetPath).getName());
		putParam("source", url);
		putParam("target", targetPath);
	}

	/** The address is handed on decoded (DownloaderActivity), so a '#' or '%' in it is a character of the name (%23, %25), no fragment or escape; only an escaped '/', '?', '&', '=' or '+' is kept. */
	private static Uri parse(String url) {
		return Uri.parse(url.replaceAll("%(?!(?i:2[6BF]|3[DF]))", "%25").replace("#", "%23"));
	}

	/** The address to request: the decoded characters it may hold (a space) are quoted again. */
	protected static String address(String url) throws java.net.URISyntaxException {
		return Uri.encode(parse(url).toString(), ":/?@[]!$&'()*+,;=%");
	}

	public String getTargetPath() {
		return this.targetPath;
	}

	/**
	 * Copies the response body into targetPath, telling the handlers the bytes done against the
	 * length the server gave; a cancel stops it between buffers.
	 */
	@Override
	public boolean doWork() {
		File target = new File(targetPath);
		target.getParentFile().mkdirs();
		stats.bySize = true;
		stats.currentName = target.getName();
		try {
			URLConnection connection = new URL(address(url)).openConnection();
			if (referer != null && !referer.isEmpty()) {
				connection.setRequestProperty("Referer", referer);
			}
			// a file already there is continued from its end only where the server sends that part
			long have = append && target.isFile() ? target.length() : 0;
			if (have > 0) {
				connection.setRequestProperty("Range", "bytes=" + have + "-");
			}
			boolean resumed = have > 0 && connection instanceof java.net.HttpURLConnection
					&& ((java.net.HttpURLConnection) connection).getResponseCode() == 206;
			stats.totalSize = connection.getContentLengthLong();
			try (InputStream in = connection.getInputStream();
				 OutputStream out = new FileOutputStream(target, resumed)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					if (resumeIfRequested()) {
						return false;
					}
					out.write(buffer, 0, n);
					stats.processedSize += n;
					notifyHandlers(stats);
				}
			}
			return true;
		} catch (Exception e) {
			setResult(10000, new TaskEvent.MessageResult(e.toString(), e));
			return false;
		}
	}
}
