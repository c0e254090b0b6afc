/*
 * Wraps a byte array as a string value. The text form is decoded from UTF-8 on first use and
 * cached, and e() renders it as a double-quoted, escaped literal. Decoding first rejects malformed
 * input; on failure it retries with replacement characters, so a string is still produced.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageStringCodingException;

public abstract class ByteStringValue
        extends AbstractValue
        implements org.msgpack.value.s, org.msgpack.value.o
{
  protected final byte[] bytes;
  /**
   * volatile so a thread that reads a non-null value in toString sees the finished string without
   * taking the bytes lock.
   */
  private volatile String cachedString;
  
  public ByteStringValue(byte[] bytes) {
    this.bytes = bytes;
  }
  
  private void decodeString()
  {
    // Locks on the byte array and rechecks the cache, so concurrent first calls decode only once.
    synchronized (bytes)
    {
      if (cachedString != null) {
        return;
      }
      try {
        cachedString = MessagePack.UTF8.newDecoder()
          .onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT)
          .decode(asByteBuffer())
          .toString();
      }
      catch (CharacterCodingException e) {
        // not valid UTF-8: decode again, replacing bad input
        try {
          cachedString = MessagePack.UTF8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE)
            .decode(asByteBuffer())
            .toString();
        } catch (CharacterCodingException e2) {
          throw new MessageStringCodingException(e2);
        }
      }
    }
  }
  
  /**
   * A read-only view over the same array, so decoding cannot alter the stored bytes, and each call
   * gets its own position.
   */
  public ByteBuffer asByteBuffer() {
    return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
  }
  
  @Override
  public byte[] s() {
    // Returns a copy, so callers cannot change this value's bytes.
    return Arrays.copyOf(bytes, bytes.length);
  }
  
  /**
   * JSON-style quoting. Characters below space get short escapes for backspace, tab, newline, form
   * feed and carriage return, and a backslash-u hex escape otherwise. Double quote and backslash
   * are preceded by a backslash. UTF-16 surrogate code units 0xD800 to 0xDFFF are also written as
   * hex escapes. For example, a tab inside ab comes out as a, backslash, t, b.
   */
  static void appendQuoted(StringBuilder sb, String string) {
    sb.append("\"");
    for (int i = 0; i < string.length(); i++) {
      char ch = string.charAt(i);
      if (ch < ' ') {
        switch (ch) {
        case '\b': 
          sb.append("\\b");
          break;
        case '\t': 
          sb.append("\\t");
          break;
        case '\n': 
          sb.append("\\n");
          break;
        case '\f': 
          sb.append("\\f");
          break;
        case '\r': 
          sb.append("\\r");
          break;
        default: 
          appendUnicodeEscape(sb, ch);
        }
      } else if (ch <= 127) {
        switch (ch) {
        case '"': 
          sb.append("\\\"");
          break;
        case '\\': 
          sb.append("\\\\");
          break;
        default: 
          sb.append(ch);
        }
      } else if ((ch >= 55296) && (ch <= 57343)) {
        appendUnicodeEscape(sb, ch);
      } else {
        sb.append(ch);
      }
    }
    sb.append("\"");
  }
  
  /**
   * Emits the four nibbles from high to low, so 0x1F is written as backslash, u, 0, 0, 1, F.
   */
  private static void appendUnicodeEscape(StringBuilder sb, int ch) {
    sb.append("\\u");
    sb.append(hexDigits[(ch >> 12 & 0xF)]);
    sb.append(hexDigits[(ch >> 8 & 0xF)]);
    sb.append(hexDigits[(ch >> 4 & 0xF)]);
    sb.append(hexDigits[(ch & 0xF)]);
  }
  
  private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
  
  @Override
  public String e(){
    StringBuilder sb = new StringBuilder();
    appendQuoted(sb, toString());
    return sb.toString();
  }
  
  @Override
  public String toString()
  {
    if (cachedString == null) {
      decodeString();
    }
    return cachedString;
  }
}
