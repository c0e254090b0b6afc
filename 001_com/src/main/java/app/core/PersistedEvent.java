/*
 * An immutable MediaSample pairing a numeric id, reported by getTimestamp, with a transport
 * context (getFrame) and an event (getTarget); null for either object throws NullPointerException.
 * Equality compares these three values against any MediaSample, not only this class.
 */
package app.core;

final class PersistedEvent extends MediaSample {
  private final long id;
  private final Transformer transportContext;
  private final ConfigData event;

  PersistedEvent(long id, Transformer transportContext, ConfigData event) {
    this.id = id;
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    this.transportContext = transportContext;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  public ConfigData getTarget() {
    return event;
  }

  @Override
  public long getTimestamp() {
    return id;
  }

  @Override
  public Transformer getFrame() {
    return transportContext;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MediaSample) {
      MediaSample that = (MediaSample) o;
      return this.id == that.getTimestamp()
              && this.transportContext.equals(that.getFrame())
              && this.event.equals(that.getTarget());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the three parts with the multiplier 1000003 and XOR; the long id becomes an int by XOR
    // of its high and low halves, e.g. id 0x100000002 gives 3.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (int) ((this.id >>> 32) ^ this.id);
    h$ *= 1000003;
    h$ ^= this.transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= this.event.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + id + ", "
        + "transportContext=" + transportContext + ", "
        + "event=" + event
        + "}";
  }

}
