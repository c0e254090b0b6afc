/*
 * IOException carrying an end-of-stream flag that only the two-argument constructor can set true;
 * isEndOfStream is package-visible.
 */
package com.fenlerex.screen.recorder.media.mp4repair.jaad;

import java.io.IOException;

public class AACException extends IOException {
	private final boolean eos;
	
	public AACException(String msg) {
		this(msg, false);
	}
	
	boolean isEndOfStream() {
		return eos;
	}
	
	public AACException(String msg, boolean eos) {
		super(msg);
		this.eos = eos;
	}
	
	public AACException(Throwable cause) {
		super(cause);
		eos = false;
	}
	
}
