package app.core;

import com.pelvorix.io.archive.aeszip.AesZipArchive;
import com.pelvorix.io.archive.rar.RarArchive;
import com.pelvorix.io.archive.sevenzip.SevenZipArchiveFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Builds the extractor for an archive file from its first bytes (zip, RAR, 7z, gzip), else its
 * name. Unless reload is asked for, an extractor already built for the same file and charset is
 * handed out again from SessionCache.
 */
public class ArchiveFactory {
	/** Folder where entries opened from an archive are written. */
	public static String cacheDir = null;

	private static String detect(String path) throws IOException {
		byte[] head = new byte[6];
		int n;
		InputStream in = new FileInputStream(path);
		try {
			n = in.read(head);
		} finally {
			in.close();
		}
		if (n >= 4 && head[0] == 'P' && head[1] == 'K') {
			return "zip";
		}
		if (n >= 4 && head[0] == 'R' && head[1] == 'a' && head[2] == 'r' && head[3] == '!') {
			return "rar";
		}
		if (n >= 6 && head[0] == '7' && head[1] == 'z' && (head[2] & 0xff) == 0xbc && (head[3] & 0xff) == 0xaf) {
			return "7z";
		}
		if (n >= 2 && (head[0] & 0xff) == 0x1f && (head[1] & 0xff) == 0x8b) {
			return "gz";
		}
		String lower = path.toLowerCase();
		return lower.substring(lower.lastIndexOf('.') + 1);
	}

	private static ArchiveExtractor build(String path, String type) throws IOException {
		if ("zip".equals(type) || "jar".equals(type) || "apk".equals(type)) {
			return new AesZipArchive(path, cacheDir);
		} else if ("rar".equals(type)) {
			return new RarArchive(path, cacheDir);
		} else if ("7z".equals(type)) {
			return new SevenZipArchiveFile(path, cacheDir);
		} else if ("gz".equals(type) || "tgz".equals(type)) {
			return new GzipArchive(path, cacheDir);
		}
		throw new IOException("Unsupported archive: " + path);
	}

	public static ArchiveExtractor create(String path, String charset, boolean reload) throws IOException {
		String key = path + "|" + charset;
		ArchiveExtractor extractor = reload ? null : SessionCache.get(key);
		if (extractor == null) {
			extractor = build(path, detect(path));
			extractor.setCharset(charset);
			SessionCache.put(key, extractor);
		}
		return extractor;
	}

	public static ArchiveExtractor openArchive(String path, String charset, boolean reload) throws IOException {
		return create(path, charset, reload);
	}

	/**
	 * engineCharset, when given, reads the archive with the 7z engine in that charset.
	 */
	public static ArchiveExtractor open(String path, String charset, boolean reload, String engineCharset) throws IOException {
		if (engineCharset == null) {
			return create(path, charset, reload);
		}
		ArchiveExtractor extractor = build(path, ArchiveEngines.FALLBACK);
		extractor.setCharset(engineCharset);
		return extractor;
	}

	/**
	 * For one extraction: param holds "charset_name", "reload" and "password"; type names the
	 * engine, null for the archive's own. The entries are listed when that can be done yet.
	 */
	public static ArchiveExtractor createExtractor(String path, Map<String, String> param, String type) throws IOException {
		ArchiveExtractor extractor;
		if (type == null) {
			extractor = create(path, param.get("charset_name"), "true".equals(param.get("reload")));
		} else {
			extractor = build(path, type);
			extractor.setCharset(param.get("charset_name"));
		}
		if (param.get("password") != null) {
			extractor.setPassword(param.get("password"));
		}
		try {
			extractor.load();
		} catch (IOException e) {
			// an encrypted entry list waits for the password the extraction asks for
		}
		return extractor;
	}
}
