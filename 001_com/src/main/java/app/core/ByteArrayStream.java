/*
 * Serves a slice of a byte array as an SmbStreamReader source. readChunk copies up to dst.length
 * bytes from position, moves position forward and lowers remaining, and the stream ends once
 * remaining reaches zero.
 */
package app.core;

public class ByteArrayStream extends SmbStreamReader {
	private final byte[] data;
	private int position;
	private int remaining;

	public ByteArrayStream(byte[] data, int position, int remaining, long bytesTransferred) {
		this.data = data;
		this.bytesTransferred = bytesTransferred;
		this.position = position;
		this.remaining = remaining;
	}

	@Override
	public int getRemaining() {
		return remaining;
	}

	@Override
	protected int readChunk(byte[] dst) {
		int toRead = dst.length > remaining ? remaining : dst.length;
		System.arraycopy(data, position, dst, 0, toRead);
		position += toRead;
		remaining -= toRead;
		return toRead;
	}

	@Override
	public boolean isEndOfStream() {
		return remaining <= 0;
	}
}
