package com.pelvorix.io.archive.aeszip;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import app.core.ArchiveExtractCallback;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * A zip file read through zip4j: plain, ZipCrypto or WinZip AES entries, names in a chosen
 * charset. Wrong-password failures come out as IOExceptions saying "WRONG PASSWORD", encryption
 * that can't be read as "NOT_SUPPORTED_ENC_ALG".
 */
public class AesZipFile {
	private final ZipFile zipFile;
	private String password;

	public AesZipFile(String path, String charset) {
		zipFile = new ZipFile(new File(path));
		if (charset != null) {
			try {
				zipFile.setCharset(Charset.forName(charset));
			} catch (RuntimeException ignored) {
				// an unknown name keeps zip4j's own choice (UTF-8 when flagged, else the default)
			}
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		zipFile.setPassword(password == null ? null : password.toCharArray());
	}

	public List<FileHeader> getFileHeaders() throws IOException {
		if (!zipFile.isValidZipFile()) {
			throw new IOException("Not a zip file: " + zipFile.getFile().getPath());
		}
		return zipFile.getFileHeaders();
	}

	/**
	 * Opens the entry at path ("/dir/name" or "dir/name"); the provider's password is used when
	 * none is set yet.
	 */
	public InputStream getInputStream(String path, ArchiveExtractCallback.PasswordProvider provider) throws IOException {
		String name = path.startsWith("/") ? path.substring(1) : path;
		FileHeader header = zipFile.getFileHeader(name);
		if (header == null) {
			throw new IOException("No such entry: " + path);
		}
		if (header.isEncrypted() && password == null && provider != null) {
			setPassword(provider.getPassword());
		}
		final boolean encrypted = header.isEncrypted();
		try {
			return new FilterInputStream(zipFile.getInputStream(header)) {
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					try {
						return super.read(b, off, len);
					} catch (ZipException e) {
						throw translate(e, encrypted);
					}
				}
			};
		} catch (ZipException e) {
			throw translate(e, encrypted);
		}
	}

	static IOException translate(ZipException e, boolean encrypted) {
		if (e.getType() == ZipException.Type.WRONG_PASSWORD
				|| (encrypted && e.getType() == ZipException.Type.CHECKSUM_MISMATCH)) {
			return new IOException("WRONG PASSWORD", e);
		}
		if (e.getType() == ZipException.Type.UNSUPPORTED_ENCRYPTION) {
			return new IOException("NOT_SUPPORTED_ENC_ALG", e);
		}
		if (encrypted && e.getMessage() != null && e.getMessage().toLowerCase().contains("password")) {
			return new IOException("WRONG PASSWORD", e);
		}
		return e;
	}
}
