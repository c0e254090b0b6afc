/*
 * Callback through which a MediaBuffer is handed back when released.
 */
package com.fenlerex.screen.recorder.media.util;

public interface BufferReleaseListener {
    void onBufferReleased(MediaBuffer mediaBuffer, boolean sync);
}
