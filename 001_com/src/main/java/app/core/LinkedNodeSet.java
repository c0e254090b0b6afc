/*
 * Implements a Set with two structures: a map from each element to its node, and a linked list of
 * those nodes with the newest element at head. Subclasses supply the node type through createNode,
 * and insert puts each new node in front of head and records it in the map. A read-write lock
 * guards add, addAll, clear, contains and remove, while size, isEmpty and toArray read the map or
 * head without taking it. Equality and hash code depend only on a per-instance id drawn from a
 * shared counter, not on the contents.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class LinkedNodeSet<T> implements Set<T> {
  /**
   * The counter is shared by every subclass, so each new instance takes the next id, starting at
   * 0.
   */
  private static final AtomicLong idCounter = new AtomicLong();
  private final long id;
  private final Map<T, ValueIterator<T>> map;
  protected final ReentrantReadWriteLock lock;
  protected Node<T> head;

  protected LinkedNodeSet(Map<T, ValueIterator<T>> map) {
    this.id = idCounter.getAndIncrement();
    this.lock = new ReentrantReadWriteLock();
    this.map = map;
  }

  /**
   * The caller must already hold the write lock. A duplicate is left alone and returns false, so
   * its existing node keeps its place in the list.
   */
  private boolean insert(T elem) {
      boolean inserted;
      if (!this.map.containsKey(elem)) {
          this.head = this.createNode(elem, this.head);
          this.map.put(elem, this.head);
          inserted = true;
      } else {
          inserted = false;
      }

      return inserted;
  }

  @Override
  public boolean add(T elem) {
      // A null element returns false before the lock is taken, so null is never stored.
      if (elem == null) return false;

      ReentrantReadWriteLock.WriteLock lock = this.lock.writeLock();
      try {
          lock.lock();
          return insert(elem);
      } finally {
          lock.unlock();
      }
  }

  @Override
  public boolean addAll(Collection<? extends T> collection) {
      ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();

      boolean result;
      try {
          writeLock.lock();
          Iterator<? extends T> iterator = collection.iterator();

          boolean changed;
          for(changed = false; iterator.hasNext(); ) {
              T elem = iterator.next();
              if (elem != null) {
                  // The |= means one successful insert makes the result true. For example, adding
                  // [a, b] when only a is already present returns true because b is new.
                  changed |= this.insert(elem);
              }
          }

          result = changed;
      } finally {
          writeLock.unlock();
      }

      return result;
  }

  @Override
  public void clear() {
      ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();

      try {
          writeLock.lock();
          this.head = null;
          this.map.clear();
      } finally {
          writeLock.unlock();
      }

  }

  @Override
  public boolean contains(Object elem) {
      ReentrantReadWriteLock.ReadLock readLock = this.lock.readLock();

      ValueIterator entry;
      try {
          readLock.lock();
          entry = this.map.get(elem);
      } finally {
          readLock.unlock();
      }

      // An element counts as present only when its node exists and that node's getValue() is
      // non-null.
      return entry != null && entry.getValue() != null;
  }

  @Override
  public boolean containsAll(Collection<?> collection) {

      throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Two sets are equal only when they have the same class and the same id. Their elements are not
   * compared.
   */
  public boolean equals(Object other) {
      boolean result = true;
      if(this != other) {
          if(other == null) {
              result = false;
          } else if(this.getClass() != other.getClass()) {
              result = false;
          } else {
              LinkedNodeSet otherSet = (LinkedNodeSet)other;
             if (this.id != otherSet.id) {
                result = false;
              }
          }
      }

      return result;
  }

  public int hashCode() {
      // Folds the 64-bit id into an int the same way Long.hashCode does, then adds 31.
      return 31 + (int)(this.id ^ this.id >>> 32);
  }

  @Override
  public boolean isEmpty() {
      return this.head == null;
  }

  /**
   * The first contains check only takes the read lock. The map is read again under the write lock
   * because another thread may remove the element in between.
   */
  public boolean remove(Object elem) {
      if(!this.contains(elem)) {
          return false;
      } else {
          ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();

          try {
              writeLock.lock();
              ValueIterator entry = this.map.get(elem);
              if(entry == null) {
                  return false;
              }

              // Removing the head node only moves head to the next node. Any other node unlinks
              // itself from its neighbours.
              if(entry != this.head) {
                  entry.remove();
              } else {
                  this.head = this.head.next();
              }

              this.map.remove(elem);
          } finally {
              writeLock.unlock();
          }

          return true;
      }
  }

  @Override
  public boolean removeAll(Collection<?> collection) {
      throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean retainAll(Collection<?> collection) {
      throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public int size() {
      // Counts the map entries. This matches the list because insert and remove update both
      // together.
      return this.map.size();
  }

  @Override
  public Object[] toArray() {
      // The array follows the map's key-set order, not the order of the list.
      return this.map.keySet().toArray();
  }

  @Override
  public <T> T[] toArray(T[] array) {
      return this.map.keySet().toArray(array);
  }

  protected abstract Node<T> createNode(T elem, Node<T> next);

  /**
   * A doubly linked node whose next points toward older elements, since new nodes go in front of
   * head.
   */
  public  static abstract class Node<T> implements ValueIterator<T> {
    private Node<T> next;
    private Node<T> prev;

    /**
     * Links this node in front of next and sets next's back pointer, so next must not be null
     * here.
     */
    protected Node(Node<T> next) {
      this.next = next;
      next.prev = this;
    }

    /**
     * Builds a node with no successor, such as the first element added to an empty set.
     */
    protected Node() {
    }

    @Override
    public Node<T> next() {
      return this.next;
    }

    /**
     * Joins prev and next around this node without clearing its own links. When there is no prev,
     * only the successor's back pointer is reset.
     */
    @Override
    public void remove() {
        if (this.prev != null) {
            this.prev.next = this.next;
            if (this.next != null) {
                this.next.prev = this.prev;
            }
        } else if (this.next != null) {
            this.next.prev = null;
        }
    }
  }
}
