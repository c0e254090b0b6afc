/*
 * Declares, without implementing, a cipher contract: init picks the direction and takes parameters
 * of type d. processBytes and doFinal write into caller buffers at given offsets and declare
 * Bouncy Castle exceptions, and updateAad accepts extra input bytes.
 */
package app.core;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.d;

public abstract interface CipherEngine
{
  public abstract void init(boolean forEncryption, d parameters)
    throws IllegalArgumentException;
  
  public abstract int getOutputSize(int length);
  
  public abstract int getBlockSize(int length);
  
  public abstract int processBytes(byte[] input, int inputOffset, int length, byte[] output, int outputOffset)
    throws DataLengthException;
  
  public abstract int doFinal(byte[] output, int outputOffset)
    throws IllegalStateException, InvalidCipherTextException;
  
  public abstract void updateAad(byte[] input, int offset, int length);
}
