/*
 * Keeps a process-wide list of LockItems whose locked flag is loaded by name from the "lock"
 * table. addLock queries the database and adds the item only if the query completes. findLock and
 * getLocks then work only on that in-memory list, while removeLock writes an item's state back
 * through LockDatabase.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.fs.util.IoUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LockRepository
{
  private static LockRepository instance;
  
  public static synchronized LockRepository getInstance()
  {
    if (instance == null) {
      instance = new LockRepository();
    }
    return instance;
  }
  
  private List<LockItem> listeners = new CopyOnWriteArrayList();
  
  private final LockDatabase lockDb = LockDatabase.getInstance();
  private String[] lockColumns = new String[1];
  
  private LockRepository()
  {
    String[] columns = { "locked" };
    System.arraycopy(columns, 0, this.lockColumns, 0, 1);
  }
  
  public void addLock(LockItem item)
  {
    // A null result means the database could not be opened or the query failed; the item is then
    // not added.
    LockItem loaded = queryLockState(item);
    if (loaded != null) {
      this.listeners.add(loaded);
    }
  }
  
  private LockItem queryLockState(LockItem item)
  {
    String name = item.getName();
    Cursor cursor = null;
    SQLiteDatabase database;
    try
    {
      database = this.lockDb.openDatabase();
    }
    catch (Exception e)
    {
      StatisticsManager.getInstance().logException("lockdb", e);
      return null;
    }
    if (database == null) {
      return null;
    }
    // Matches rows whose lockname equals the item's name.
    String selection = "lockname = \"" + name + "\"";
    try
    {
      cursor = this.lockDb.query("lock", this.lockColumns, selection);
      if ((cursor.getCount() != 0) && (cursor.moveToFirst())) {
        do
        {
          boolean locked = false;
          int columnIndex = cursor.getColumnIndex("locked");
          int value = cursor.getInt(columnIndex);
          // Only a stored 1 counts as locked. With several rows the last one wins; with none, the
          // item keeps its prior state and is still returned.
          if (value == 1) {
            locked = true;
          }
          item.setLocked(locked, false);
        } while (cursor.moveToNext());
      }
    }
    catch (Exception e)
    {
      return null;
    }
    finally
    {
      IoUtils.closeQuietly(cursor);
      this.lockDb.close();
    }
    return item;
  }
  
  public List<LockItem> getLocks()
  {
    // Returns the live list, not a copy.
    return this.listeners;
  }
  
  /**
   * Linear scan; returns the first item whose name matches, or null.
   */
  public LockItem findLock(String name)
  {
    for (LockItem item : this.listeners) {
      if (item.getName().equals(name)) {
        return item;
      }
    }
    return null;
  }
  
  /**
   * Writes the item through updateLock and leaves the in-memory list unchanged.
   */
  public void removeLock(LockItem item)
  {
    if (this.lockDb.openDatabase() == null) {
      return;
    }
    this.lockDb.updateLock(item);
    this.lockDb.close();
  }
}
