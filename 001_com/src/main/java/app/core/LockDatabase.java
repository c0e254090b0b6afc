package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;

/**
 * The lock database: table "lock" holds one row per lock name with its "locked" state (1 locked).
 */
public class LockDatabase extends SQLiteOpenHelper
{
  private static LockDatabase instance;
  private SQLiteDatabase database;
  
  private LockDatabase()
  {
    super(FexApplication.getInstance(), "lock.db", null, 1);
  }
  
  public static synchronized LockDatabase getInstance()
  {
    if (instance == null) {
      instance = new LockDatabase();
    }
    return instance;
  }
  
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE lock (lockname TEXT PRIMARY KEY, locked INTEGER)");
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
  
  public synchronized SQLiteDatabase openDatabase()
  {
    this.database = getWritableDatabase();
    return this.database;
  }
  
  public Cursor query(String table, String[] columns, String selection)
  {
    return this.database.query(table, columns, selection, null, null, null, null);
  }
  
  /** Stores the item's state under its name, adding the row when there is none. */
  public void updateLock(LockItem item)
  {
    ContentValues values = new ContentValues();
    values.put("lockname", item.getName());
    values.put("locked", item.isLocked() ? 1 : 0);
    this.database.insertWithOnConflict("lock", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }
}
