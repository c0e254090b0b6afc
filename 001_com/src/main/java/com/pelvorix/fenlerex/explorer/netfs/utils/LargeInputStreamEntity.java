package com.pelvorix.fenlerex.explorer.netfs.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * Request body streamed from an input stream: exactly length bytes (a negative length sends the
 * whole stream chunked), written in large blocks so big uploads are not sent a few KB at a time.
 */
public class LargeInputStreamEntity extends InputStreamEntity {
	private final InputStream in;
	private final long length;

	public LargeInputStreamEntity(InputStream in, long length) {
		super(in, length);
		this.in = in;
		this.length = length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		byte[] buffer = new byte[64 * 1024];
		try {
			long remaining = length;
			while (length < 0 || remaining > 0) {
				int count = in.read(buffer, 0, length < 0 ? buffer.length : (int) Math.min(buffer.length, remaining));
				if (count == -1) {
					break;
				}
				out.write(buffer, 0, count);
				remaining -= count;
			}
			out.flush();
		} finally {
			in.close();
		}
	}
}
