/*
 * Base for bus messages keyed by a session id. Two items are equal only when they share the id and
 * have the exact same runtime class.
 */
package app.core;

abstract class TimedItem implements BusMessage {
    private long id;

    public TimedItem(long sessionId) {
        this.id = sessionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimedItem item = (TimedItem) o;
        return id == item.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does, so equal ids give equal hashes.
        return (int) (id ^ (id >>> 32));
    }
}
