/*
 * Abstract base class whose subclasses define how HttpMessage values are compared, ranked and
 * moved, and how a RecordStore gets its rank and priority. The root message comes from
 * MessageProvider.defaultMessage() and subclasses can't replace it, because getRoot is final.
 */
package app.core;

public abstract class FileRequest {

  protected FileRequest() {
    // NO-OP
  }

  public final HttpMessage getRoot() {
    return MessageProvider.defaultMessage();
  }

  public abstract void setKey(byte[] key);

  public abstract int compare(HttpMessage first, HttpMessage second);

  /**
   * Returns the constant 209 for any pair of arguments unless a subclass overrides it.
   */
  public int getDefaultOrder(HttpMessage first, HttpMessage second) {
    return 209;
  }

  public abstract void moveTo(HttpMessage source, HttpMessage target);

  public abstract int getRank(RecordStore store);

  public abstract int getPriority(RecordStore store);

  public abstract int compareEntries(HttpMessage first, HttpMessage second, boolean firstFlag, boolean secondFlag);
}
