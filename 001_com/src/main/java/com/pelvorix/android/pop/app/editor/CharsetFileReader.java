package com.pelvorix.android.pop.app.editor;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Reader that decodes a file through a FileAccessor in a given charset and can report and change
 * its byte position.
 */
public class CharsetFileReader extends Reader {
	private final ByteBuffer byteBuffer = ByteBuffer.allocate(8192);

	private CharsetDecoder decoder;

	private boolean endOfInput = false;

	private FileAccessor accessor;

	private boolean isOpen() {
		return accessor != null;
	}

	public CharsetFileReader(Context ctx, File file, String charsetName)
			throws UnsupportedEncodingException, FileNotFoundException {
		// Passing the file as the Reader lock makes the methods synchronize on that File object.
		super(file);
		if (charsetName == null) {
			throw new NullPointerException();
		}

		try {
			accessor = FileAccessor.openFileWithMode(ctx, file, "r");

			// Malformed or unmappable bytes are replaced, not thrown, so the throwException check
			// in read normally does not fire.
			decoder = Charset.forName(charsetName).newDecoder()
					.onMalformedInput(CodingErrorAction.REPLACE)
					.onUnmappableCharacter(CodingErrorAction.REPLACE);
		} catch (IllegalArgumentException e) {
			// An unknown or illegal charset name surfaces as UnsupportedEncodingException with the
			// original cause attached.
			throw (UnsupportedEncodingException) new UnsupportedEncodingException(
					charsetName).initCause(e);
		}

		((Buffer) byteBuffer).limit(0);
	}

	/**
	 * Returns the canonical name of the charset used by this reader.
	 *
	 * @return The charset name, or {@code null} if the reader has been closed
	 */
	public String getCharsetName() {
		if (isOpen() && decoder != null) {
			return decoder.charset().name();
		}
		return null;
	}

	/**
	 * Closes this reader. This implementation closes the source stream and
	 * releases any system resources associated with it. Once it has been
	 * closed, further read() invocations will throw an IOException.
	 *
	 * @throws IOException
	 *             If an error occurs attempting to close this reader.
	 */
	@Override
	public void close() throws IOException {
		synchronized (this.lock) {
			if (decoder != null) {
				decoder.reset();
			}
			decoder = null;
			if (accessor != null) {
				accessor.close();
				accessor = null;
			}
		}
	}

	public long getPosition() throws IOException {
		synchronized (lock) {
			if (accessor == null) {
				throw new IOException("InputStreamReader is closed");
			}

			// Bytes read ahead but not yet decoded are subtracted; e.g. accessor at 8192 with 100
			// bytes buffered gives 8092.
			return accessor.getPosition()
					- (byteBuffer.limit() - byteBuffer.position());
		}
	}

	public void seek(long offset) throws IOException {
		synchronized (this.lock) {

			if (accessor == null) {
				throw new IOException("InputStreamReader is closed");
			}

			// The buffer is emptied after seeking so stale bytes from the old position are not
			// decoded; decoder state is kept.
			accessor.seek(offset);

			((Buffer) byteBuffer).clear();
			((Buffer) byteBuffer).limit(0);
		}
	}

	/**
	 * Reads a single character.
	 *
	 * @return The character read, or -1 if the end of the stream has been
	 *         reached
	 *
	 * @throws IOException
	 *             If an error occurs
	 */
	@Override
	public int read() throws IOException {
		synchronized (lock) {
			if (!isOpen()) {
				throw new IOException("InputStreamReader is closed");
			}

			char buf[] = new char[1];
			// A single char is returned as its unsigned value, so -1 only ever means end of input.
			return read(buf, 0, 1) != -1 ? buf[0] : -1;
		}
	}

	@Override
	public boolean ready() throws IOException {
		// Readiness is never reported; callers must not use ready().
		throw new IOException();
	}

	@Override
	public int read(char cbuf[], int offset, int length) throws IOException {
		synchronized (lock) {
			if (!isOpen()) {
				throw new IOException("InputStreamReader is closed");
			}

			// Short-circuit zero length requests.
			if (length == 0) {
				return 0;
			}

			CharBuffer out = CharBuffer.wrap(cbuf, offset, length);
			CoderResult result = CoderResult.UNDERFLOW;

			// Read and decode until the output is full or no more input is available.
			boolean needInput = !byteBuffer.hasRemaining();

			while (out.hasRemaining()) {
				// Do we have more bytes buffered internally to convert?
				if (needInput) {
					// Read more bytes into the empty space at the end of the
					// buffer.
					int remaining = byteBuffer.capacity() - byteBuffer.limit();
					// New bytes are appended after the undecoded tail, filling the buffer up to
					// its 8192-byte capacity.
					int position = byteBuffer.arrayOffset() + byteBuffer.limit();
					int numRead = accessor.readBytes(byteBuffer.array(),
							position, remaining);
					if (numRead == -1) {
						// They're asking for more bytes, but there are none
						// left.
						endOfInput = true;
						break; // out of input loop
					}

					// A zero-byte read ends this call without marking end of input, so a later
					// call tries again.
					if (numRead == 0) {
						break; // out of input loop
					}

					// Increase the buffer limit to compensate for the bytes we
					// just read in.
					((Buffer) byteBuffer).limit(byteBuffer.limit() + numRead);
				}

				result = decoder.decode(byteBuffer, out, false);
				if (result.isUnderflow()) {
					// Did the ByteBuffer fill up without the CharBuffer
					// overflowing?
					if (byteBuffer.limit() == byteBuffer.capacity()) {
						// Compact the ByteBuffer to make use of the full
						// capacity.
						byteBuffer.compact();
						((Buffer) byteBuffer).limit(byteBuffer.position());
						((Buffer) byteBuffer).position(0);
					}
					needInput = true;
				} else {
					break;
				}
			}

			// At end of input the decoder gets one final pass and is flushed so a trailing partial
			// sequence is emitted, then reset for reuse after a seek.
			if (result == CoderResult.UNDERFLOW && endOfInput) {
				result = decoder.decode(byteBuffer, out, true);
				decoder.flush(out);
				decoder.reset();
			}

			if (result.isMalformed() || result.isUnmappable()) {
				result.throwException();
			}

			// Returning -1 when nothing was decoded also applies to a zero-byte read before end of
			// input, which callers see as end of stream.
			return out.position() - offset == 0 ? -1 : out.position() - offset;
		}
	}
}
