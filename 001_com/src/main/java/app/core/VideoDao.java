/*
 * Stores recorded-video metadata in one SQLite table, video_v2, looked up by file path. The public
 * methods are static and synchronized on the class, share one lazily created VideoDbHelper, and
 * open the database, run their statement or query, then close it before returning. Writes run
 * inside a transaction with one compiled statement reused per row; reads map rows back into
 * MediaEntity objects, decoding the adId column with LongArrayCodec.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.provider.entity.MediaEntity;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import java.util.ArrayList;
import java.util.List;

public class VideoDao {
    /**
     * Created on first use by getHelper with the context from AppContextHolder; getHelper is
     * called only from synchronized methods, so one helper is built.
     */
    private static VideoDbHelper dbHelper;

    /**
     * Same order as the CREATE TABLE columns and the positional INSERT; queryByPath still reads
     * each column by name.
     */
    private static final String[] COLUMNS = new String[]{
            "_id",
            "path",
            "createTime",
            "duration",
            "watermark",
            "adSetId",
            "adId",
            "adName",
            "adDesc",
            "businessAttribute",
            "submittedPromoteUrl",
    };

    private static class VideoDbHelper extends SQLiteOpenHelper {
        VideoDbHelper(Context context) {
            // Version 1; onUpgrade is empty, so raising this number leaves the existing table as
            // it is.
            super(context, "video_v2.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // adId holds the LongArrayCodec string of a long array; boolean fields are stored as 0
            // or 1.
            db.execSQL("CREATE TABLE video_v2 (" +
                    "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "path TEXT, " +
                    "createTime INTEGER NOT NULL, " +
                    "duration INTEGER NOT NULL, " +
                    "watermark INTEGER NOT NULL, " +
                    "adSetId INTEGER NOT NULL, " +
                    "adId TEXT, " +
                    "adName TEXT, " +
                    "adDesc TEXT, " +
                    "businessAttribute INTEGER NOT NULL, " +
                    "submittedPromoteUrl INTEGER NOT NULL" +
                    ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    private static VideoDbHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = new VideoDbHelper(AppContextHolder.getContext());
        }
        return dbHelper;
    }

    public synchronized static long insert(MediaEntity mediaEntity) {
        List<MediaEntity> videoEntities = new ArrayList<>();
        videoEntities.add(mediaEntity);
        // Returns the new row id, or -1 if a corrupt-database error stopped the insert.
        return insertAll(videoEntities);
    }

    public synchronized static long insertAll(@NonNull List<MediaEntity> videoEntities) {
        VideoDbHelper helper = getHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Stays -1 for an empty list; otherwise holds the row id of the last row inserted.
        long ret = -1;
        //将SQLite中的autocommit模式中改为手动提交模式
        try {
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement("INSERT INTO video_v2 VALUES(?,?,?,?,?,?,?,?,?,?,?)");
            for (MediaEntity entity : videoEntities) {
                // clearBindings resets every slot to NULL, so the unbound _id slot is NULL on each
                // row and SQLite assigns the next id.
                statement.clearBindings();
                // index 1 is the auto-incremented _id
                statement.bindString(2, entity.getPath());
                statement.bindLong(3, entity.getCreateTime());
                statement.bindLong(4, entity.getDurationMs());
                statement.bindLong(5, entity.isWatermark() ? 1 : 0);
                statement.bindLong(6, entity.getAdSetId());
                statement.bindString(7, LongArrayCodec.longArrayToString(entity.getAdId()));
                statement.bindString(8, entity.getAdName());
                statement.bindString(9, entity.getAdDesc());
                statement.bindLong(10, entity.getBusinessAttribute());
                statement.bindLong(11, entity.isSubmittedPromoteUrl() ? 1 : 0);
                ret = statement.executeInsert();
            }
            // Reached only when every row inserted; otherwise endTransaction rolls back the whole
            // batch.
            db.setTransactionSuccessful();
        } catch (SQLiteDatabaseCorruptException e) {
            RecorderLog.logInfo("MediaPersistence", "save data error e=" + e.getMessage());
        } finally {
            // Each call closes the database, and the next call reopens it through the helper.
            db.endTransaction();
            try {
                db.close();
            } catch (Exception e) {
                //ignore
            }
        }
        return ret;
    }

    public synchronized static long deleteByPath(String path) {
        ArrayList<String> videoList = new ArrayList<>();
        videoList.add(path);
        return deleteByPaths(videoList);
    }

    /**
     * Returns the rows deleted for the last path only: paths a matching 2 rows and b matching none
     * return 0; an empty list returns -1.
     */
    public synchronized static long deleteByPaths(ArrayList<String> videos) {
        long ret = -1;
        SQLiteDatabase db = getHelper().getWritableDatabase();
        //将SQLite中的autocommit模式中改为手动提交模式
        try {
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement("DELETE FROM video_v2 where path=?");
            for (String data : videos) {
                statement.clearBindings();
                statement.bindString(1, data);
                ret = statement.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
        } catch (SQLiteDatabaseCorruptException e) {
            RecorderLog.logInfo("MediaPersistence", "save data error e=" + e.getMessage());
        } finally {
            db.endTransaction();
            try {
                db.close();
            } catch (Exception e) {
                //ignore
            }
        }

        return ret;
    }

    public synchronized static MediaEntity queryByPath(String path) {
        // An IllegalArgumentException from the query leaves cursor null, and the method then
        // closes the database and returns null, the same as no match.
        SQLiteDatabase db = getHelper().getWritableDatabase();
        MediaEntity mediaEntity = null;
        String[] selectionArgs = new String[]{path};
        Cursor cursor = null;
        try {
            cursor = db.query("video_v2", COLUMNS, "path=?", selectionArgs, null, null, null, null);
        } catch (IllegalArgumentException e) {
            if (DebugFlags.debugEnabled) e.printStackTrace();
        }

        if (cursor == null) {
            try {
                db.close();
            } catch (Exception e) {
                //ignore
            }
            return null;
        }

        try {
            if (cursor.getCount() == 0) {
                // Returning here still runs the finally block, which closes cursor and database.
                return null;
            }
            // With several rows for one path each overwrites mediaEntity, so the last row in
            // cursor order wins.
            while (cursor.moveToNext()) {
                mediaEntity = new MediaEntity();
                mediaEntity.setRowId(cursor.getInt(cursor.getColumnIndex("_id")));
                mediaEntity.setPath(cursor.getString(cursor.getColumnIndex("path")));
                mediaEntity.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                mediaEntity.setDurationMs(cursor.getLong(cursor.getColumnIndex("duration")));
                // Stored integers become booleans by comparing with 1, so any other value reads as
                // false.
                mediaEntity.setWatermark(cursor.getLong(cursor.getColumnIndex("watermark")) == 1);
                mediaEntity.setAdSetId(cursor.getLong(cursor.getColumnIndex("adSetId")));
                mediaEntity.setAdId(LongArrayCodec.stringToLongArray(cursor.getString(cursor.getColumnIndex("adId"))));
                mediaEntity.setAdName(cursor.getString(cursor.getColumnIndex("adName")));
                mediaEntity.setAdDesc(cursor.getString(cursor.getColumnIndex("adDesc")));
                mediaEntity.setBusinessAttribute(cursor.getInt(cursor.getColumnIndex("businessAttribute")));
                mediaEntity.setSubmittedPromoteUrl(cursor.getLong(cursor.getColumnIndex("submittedPromoteUrl")) == 1);
            }
        } finally {
            cursor.close();
            try {
                db.close();
            } catch (Exception e) {
                //ignore
            }
        }

        return mediaEntity;
    }

    /**
     * Reads only the watermark column; returns false when nothing matches or the query fails.
     */
    public synchronized static boolean hasWatermark(String path) {
        boolean hasWatermark = false;
        SQLiteDatabase db = getHelper().getWritableDatabase();
        String[] columns = new String[]{"watermark"};
        String[] selectionArgs = new String[]{path};
        Cursor cursor = null;
        try {
            cursor = db.query("video_v2", columns, "path=?", selectionArgs, null, null, null, null);
        } catch (IllegalArgumentException e) {
            if (DebugFlags.debugEnabled) e.printStackTrace();
        }

        if (cursor == null) {
            try {
                db.close();
            } catch (Exception e) {
                //ignore
            }
            return false;
        }

        try {
            if (cursor.getCount() == 0) {
                return false;
            }
            // the last matching row decides the result
            while (cursor.moveToNext()) {
                if (cursor.getLong(cursor.getColumnIndex("watermark")) == 1) {
                    hasWatermark = true;
                } else {
                    hasWatermark = false;
                }
            }
        } finally {
            cursor.close();
            try {
                db.close();
            } catch (Exception e) {
                //ignore
            }
        }

        return hasWatermark;
    }
}
