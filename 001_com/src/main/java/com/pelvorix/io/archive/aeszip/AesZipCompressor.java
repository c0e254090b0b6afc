package com.pelvorix.io.archive.aeszip;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import app.core.Archive;
import app.core.CancelToken;
import app.core.OutputSink;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A zip whose files are encrypted with WinZip AES-256 under the password, written through zip4j.
 */
public class AesZipCompressor extends Archive {
	private final String password;

	public AesZipCompressor(String destination, CancelToken monitor, int level, String password) {
		super(destination, monitor, level);
		this.password = password;
	}

	/**
	 * Deflate levels 0 to 9 as zip4j names them; -1 is zip4j's normal level.
	 */
	private static CompressionLevel toLevel(int level) {
		for (CompressionLevel l : CompressionLevel.values()) {
			if (l.getLevel() == level) {
				return l;
			}
		}
		return CompressionLevel.NORMAL;
	}

	@Override
	protected OutputSink openSink() throws IOException {
		final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destination), password.toCharArray());
		return new OutputSink() {
			@Override
			public void putEntry(String path) throws IOException {
				ZipParameters parameters = new ZipParameters();
				parameters.setFileNameInZip(path);
				parameters.setCompressionLevel(toLevel(level));
				if (!path.endsWith("/")) {
					parameters.setEncryptFiles(true);
					parameters.setEncryptionMethod(EncryptionMethod.AES);
					parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
				}
				zip.putNextEntry(parameters);
			}

			@Override
			public void closeEntry() throws IOException {
				zip.closeEntry();
			}

			@Override
			public void write(byte[] data, int offset, int length) throws IOException {
				zip.write(data, offset, length);
			}

			@Override
			public void close() throws IOException {
				zip.close();
			}
		};
	}
}
