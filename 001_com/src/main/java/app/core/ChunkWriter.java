/*
 * Writer2 extension whose write takes a boolean flag and a byte chunk.
 */
package app.core;

import java.io.IOException;

interface ChunkWriter extends Writer2 {

	void write(boolean start, byte[] bytes) throws IOException;

}
