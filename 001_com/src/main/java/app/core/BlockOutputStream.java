package app.core;

import java.io.OutputStream;

import com.fenlerex.screen.recorder.picture.pngj.OutputSink;

/**
* Abstract base class for output streams that hand the bytes written to subclasses in blocks
* of at most maxBlockLen bytes.
* 
* flushBlock() is called once totalLen bytes have been written.
* 
*/
public abstract class BlockOutputStream extends OutputStream {
  /**
   * Hands bytes to subclasses in chunks and calls flushBlock once totalLen bytes are reached; the
   * sink is closed together with the stream.
   */
  boolean closed = false;
  protected boolean finished = false;
  protected long bytesWritten = 0, bytesFlushed = 0;
  /**
   * Starts at -1 so the first write increments it to index 0 in scratch.
   */
  protected int writeCount = -1; // every write is counted
  protected boolean recording = false;
  /**
   * Only the first byte of each write of at most maxBlockLen bytes is recorded, and only while
   * writeCount is within scratch.
   */
  private byte[] scratch; // must be initialized before recording
  protected OutputSink output;
  public final int maxBlockLen;
  public final long totalLen;

  // negative values of maxBlockLen and totalLen select the defaults
  public BlockOutputStream(OutputSink outputs, int maxBlockLen, long totalLen) {
    this.output = outputs;
    if (maxBlockLen < 0)
      maxBlockLen = 4 * 1024; // 4 KB
    if (totalLen < 0)
      totalLen = Long.MAX_VALUE; // large! 8Exabytes
    // Zero is rejected; only negative values select the defaults.
    if (maxBlockLen < 1 || totalLen < 1)
      throw new RuntimeException(" maxBlockLen or totalLen invalid");
    this.maxBlockLen = maxBlockLen;
    this.totalLen = totalLen;
  }

  /**
   * Flushes the pending block and closes the output
   * 
   * @see java.io.OutputStream#close()
   */
  @Override
  public void close() {
    // The pending block is flushed before the sink is closed, so its bytes reach the output.
    flushBlock();
    if(output != null)
    	output.close();
    closed = true;
  }

  /**
   * @see java.io.OutputStream#write(int)
   */
  @Override
  public void write(int b) {
    write(new byte[] { (byte) b });
  }
 

  @Override
  public final void write(byte[] b) {  
    write(b, 0, b.length);
  }

  /**
   * Complies with the contract for OutputStream.write(): writes len bytes, starting from offset, from
   * the array b[], split into blocks of at most maxBlockLen bytes.
   */
  @Override
  public final void write(byte[] b, int off, int len) {
    // Counts calls, not bytes. A split write still counts once.
    writeCount++;
    if (len <= maxBlockLen) {
      // normal case
      writeBlock(b, off, len);
      if (recording && (writeCount < scratch.length))
        scratch[writeCount] = b[off];
    } else {
      // len>maxBlockLen
      while (len > 0) {
        int blockLen = Math.min(len, maxBlockLen);
        writeBlock(b, off, blockLen);
        off += blockLen;
        len -= blockLen;
      }
    }
    // all expected bytes have been written
    if (bytesWritten >= totalLen)
      flushBlock();
  }

  /**
   * finish processing the current block
   */
  public abstract void flushBlock();

  /**
   * Write a block: len<=maxBlocklen
   */
  public abstract void writeBlock(byte[] b, int off, int len);

}
