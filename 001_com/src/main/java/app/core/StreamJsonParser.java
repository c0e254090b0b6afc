/*
 * Jackson-based JSON parser state bound to an InputStream and a byte buffer. The constructor
 * places reading at start within the buffer, and getCurrentLocation reports offsets relative to
 * that position. _closeInput and _releaseBuffers tear the parser down, closing the stream only
 * under the conditions below and handing the buffer to _ioContext when it is recyclable.
 */
package app.core;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.io.IOContext;

import java.io.IOException;
import java.io.InputStream;

public class StreamJsonParser extends BaseJsonParser
{
	/*
	 /**********************************************************
	 /* Input sources
	 /**********************************************************
	 */

	protected InputStream _inputStream;

	/*
	 /**********************************************************
	 /* Symbol handling, decoding
	 /**********************************************************
	 */

	/**
	 * Symbol table that contains names symbols for all input
	 * field names encountered so far
	 */
	protected final SymbolTable _symbols;

	protected byte[] _inputBuffer;

	protected boolean _bufferRecyclable;

	/*
	 /**********************************************************
	 /* Life-cycle
	 /**********************************************************
	 */

	static {
		com.fasterxml.jackson.core.io.a_2.f();
		com.fasterxml.jackson.core.io.a_2.e();
	}

	public StreamJsonParser(IOContext ctxt, int features,
								  InputStream in,
								  ObjectCodec codec, SymbolTable sym,
								  byte[] inputBuffer, int start, int end,
								  boolean bufferRecyclable)
	{
		super(ctxt, features);
		_inputStream = in;
		_symbols = sym;
		_inputBuffer = inputBuffer;
		_inputPtr = start;
		_currInputRowStart = start;

		// If we have offset, need to omit that from byte offset, so:
		_currInputProcessed = -start;
		_bufferRecyclable = bufferRecyclable;
	}

	@Override
	public JsonLocation getCurrentLocation() {
		// With start 10, _inputPtr 15 and _currInputRowStart 10, the column is 6 and the byte
		// offset is -10 + 15 = 5; the char offset is reported as -1.
		int col = _inputPtr - _currInputRowStart + 1; // 1-based
		return new JsonLocation(_ioContext.getSourceReference(), _currInputProcessed + _inputPtr, -1L, _currInputRow, col);
	}

	/*
	 /**********************************************************
	 /* Low-level reading, other
	 /**********************************************************
	 */

	@Override
	protected void _closeInput() throws IOException
	{
		// The reference is cleared whether or not the stream was closed, so a repeated call does
		// nothing.
		if (_inputStream != null) {
			if (_ioContext.isResourceManaged() ||
					isEnabled(JsonParser.Feature.AUTO_CLOSE_SOURCE)) {
				_inputStream.close();
			}
			_inputStream = null;
		}
	}

	/*
	 /**********************************************************
	 /* Internal methods
	 /**********************************************************
	 */

	@Override
	protected void _releaseBuffers() throws IOException
	{
		super._releaseBuffers();
		// Also, related buffers should be recycled.
		_symbols.mergeIntoParent();
		// Only a recyclable, non-null buffer is passed to _ioContext.o; the field is then pointed
		// at com.fasterxml.jackson.core.util.b.q in place of the old array.
		if (_bufferRecyclable) {
			byte[] buf = _inputBuffer;
			if (buf != null) {
				_inputBuffer = com.fasterxml.jackson.core.util.b.q;
				_ioContext.o(buf);
			}
		}
	}
}
