/*
 * Keeps a small SQLite table of how often, and when, each app activity was used to open files of a
 * given extension. One shared helper instance owns a single database handle with a reference
 * count. acquireDatabase opens the handle on the first acquire, and releaseDatabase closes it when
 * the count returns to zero. queryByExtension and the background write in saveOpenRecord each wrap
 * their work in such a pair. The acquire and release steps synchronize on the instance, but the
 * query and write steps do not.
 */
package com.pelvorix.android.pop.view.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton helper for the open-recommendation database.
 * Every acquireDatabase call must be paired with a releaseDatabase call.
 */
public class OpenRecordDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "openRecomm.db";

    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "openRecCount";

    /**
     * Built eagerly when the class loads, so the application context must already be available by
     * then.
     */
    private static OpenRecordDatabase instance = new OpenRecordDatabase();

    /**
     * Shared handle, set only on the zero-to-one acquire and cleared on the final release.
     */
    private SQLiteDatabase database;

    /**
     * Number of acquires not yet released.
     */
    private int openCount = 0;

    private OpenRecordDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private OpenRecordDatabase() {
        this(FexApplication.getAppContext());
    }

    public static OpenRecordDatabase getInstance() {
        return instance;
    }

    /**
     * Never lets the count go below zero, so a release without a matching acquire does nothing.
     * For example, two acquires and one release leave the count at 1 with the handle still open.
     */
    public void releaseDatabase() {
        synchronized (this) {
            try {
                if (openCount > 0) {
                    openCount--;
                }
                if (openCount == 0 && database != null) {
                    database.close();
                    database = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the transition from 0 to 1 opens the database. If getWritableDatabase throws, the count
     * still rises and database stays null, which is why the write path checks for null.
     */
    public void acquireDatabase() {
        synchronized (this) {
            try {
                openCount++;
                if (openCount == 1) {
                    // 第一次open
                    database = instance.getWritableDatabase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取打开某一类型文件的最常用的应用列表
     * 
     * @param extension file extension to look up
     * @return records keyed by activity name, or null if the query failed
     */
    public Map<String, OpenRecord> queryByExtension(String extension) {
        Map<String, OpenRecord> retMap = null;
        Cursor cursor = null;
        try {
            acquireDatabase();

            // sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so
            // a'b becomes 'a''b'.
            String whereClause = "extension=" + DatabaseUtils.sqlEscapeString(extension);

            cursor = database.query(true, TABLE_NAME, new String[] {
                    "pkgName", "activityName", "extension", "count", "lastTime"
            }, whereClause, null, null, null, null, null);

            if (cursor == null) {
                return retMap;
            }
            // Keyed by activity name, so a later row with the same activity replaces an earlier
            // one.
            retMap = new HashMap<String, OpenRecordDatabase.OpenRecord>();
            while (cursor.moveToNext()) {
                String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                String activityName = cursor.getString(cursor.getColumnIndex("activityName"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                long lastTime = cursor.getLong(cursor.getColumnIndex("lastTime"));
                retMap.put(activityName, new OpenRecord(pkgName, activityName, extension, count,
                        lastTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success, exception or early return alike, so the acquire above is always
            // balanced.
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return retMap;
    }

    /**
     * Stores an open record in the background.
     * 
     * @param packageName
     * @param activityName
     * @param extension
     * @param count
     */
    public void saveOpenRecord(final String packageName, final String activityName,
            final String extension, final int count) {
        // The write runs on a pooled thread, so this returns before the row is stored, and the
        // acquire and release happen on that thread.
        TaskExecutor.executePooled(new Runnable() {

            @Override
            public void run() {
                acquireDatabase();
                try {
                    // Null here means opening the database failed during acquire.
                    if (database == null) {
                        return;
                    }

                    long currentTimeStamp = System.currentTimeMillis();
                    ContentValues cv = new ContentValues();
                    cv.put("pkgName", packageName);
                    cv.put("activityName", activityName);
                    cv.put("extension", extension);
                    cv.put("count", count);
                    cv.put("lastTime", currentTimeStamp);
                    database.replace(TABLE_NAME, null, cv);
                    int re = 0;
                    String activityNameStr = DatabaseUtils.sqlEscapeString(activityName);
                    String extensionStr = DatabaseUtils.sqlEscapeString(extension);
                    // Matches on activity and extension together. A row is inserted only when the
                    // update changed no rows.
                    re = database.update(TABLE_NAME, cv, "activityName=" + activityNameStr
                            + " and " + "extension=" + extensionStr, null);
                    if (re <= 0) {
                        database.insert(TABLE_NAME, null, cv);
                    }
                } catch (Exception e) {
                } finally {
                    releaseDatabase();
                }
            }
        });
    }

    // SQLiteOpenHelper
    @Override
    public void onCreate(SQLiteDatabase db) {
        // pkgName, activityName and extension are NOT NULL, so a null argument makes the write
        // fail, and saveOpenRecord's catch block absorbs it.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER primary key"
                + " autoincrement," + "pkgName TEXT NOT NULL," + "activityName TEXT NOT NULL,"
                + "extension TEXT NOT NULL," + "count INTEGER DEFAULT 0," + "lastTime LONG"
                + ")" + ";";
        db.execSQL(sql);
    }

    /**
     * DB_VERSION is 1 and nothing runs here, so an existing table is left as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // A stored open record
    public static class OpenRecord {
        public String packageName;

        public int count;

        public long lastTime;

        public OpenRecord() {
        }

        /**
         * Stores only the package, count and time. The activity name is the map key, and the
         * extension is the query argument.
         */
        public OpenRecord(String packageName, String activityName, String extension, int count,
                long lastTime) {
            this.packageName = packageName;
            this.count = count;
            this.lastTime = lastTime;
        }
    }
}
