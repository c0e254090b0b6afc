package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;

/**
 * The storage analysis index: a directory table and one table of files per type (image, audio,
 * video, text, zip, apk, encrypt, generic), each file row pointing at its folder, with a view per
 * type that adds the folder path ("path" ends with "/", "name" is the file's name). The disk scan
 * of an analysis fills it (through AnalysisCtrl), folder by folder; FileAnalysisReader and
 * StatisticsReader query it.
 */
public class AnalysisDatabase extends SQLiteOpenHelper {
    private static final String[] TABLES = {"image", "audio", "video", "text", "zip", "apk", "encrypt", "generic"};
    private static AnalysisDatabase instance;

    private int openCount;

    /** Receives the rows of a query, one at a time, then once at the end. */
    public interface CursorCallback {
        void onRow(Cursor cursor);

        void onComplete(Cursor cursor);
    }

    public static synchronized AnalysisDatabase getInstance() {
        if (instance == null) {
            instance = new AnalysisDatabase(FexApplication.getInstance());
        }
        return instance;
    }

    private AnalysisDatabase(Context context) {
        super(context, "analysis.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table directory(_id integer primary key autoincrement, pid integer, path text unique)");
        for (String table : TABLES) {
            db.execSQL("create table " + table + "(_id integer primary key autoincrement, pid integer, name text,"
                    + " filetype integer, size integer, lastmodified integer, unique(pid, name))");
            db.execSQL("create view " + table + "view as select d.path as path, t.name as name, t.filetype as filetype,"
                    + " t.size as size, t.lastmodified as lastmodified, t.pid as pid from " + table
                    + " as t join directory as d on t.pid = d._id");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The where clause that keeps the rows at or below the folder (on the "path" column). */
    public static String buildPathWhere(String path) {
        String folder = path.endsWith("/") ? path : path + "/";
        String upper = folder.substring(0, folder.length() - 1) + '0';
        return "path >= " + DatabaseUtils.sqlEscapeString(folder) + " AND path < " + DatabaseUtils.sqlEscapeString(upper);
    }

    public synchronized void open() {
        openCount++;
    }

    /** Closes the database once every reader that opened it has closed it. */
    public synchronized void close() {
        if (openCount > 0 && --openCount == 0) {
            super.close();
        }
    }

    public int query(CursorCallback callback, String table, String[] columns, String where, String orderBy,
                     String groupBy, String limit) {
        Cursor cursor = getReadableDatabase().query(table, columns, where, null, groupBy, null, orderBy, limit);
        return deliver(callback, cursor);
    }

    public int rawQuery(CursorCallback callback, String sql) {
        return deliver(callback, getReadableDatabase().rawQuery(sql, null));
    }

    private static int deliver(CursorCallback callback, Cursor cursor) {
        try {
            int count = 0;
            while (cursor.moveToNext()) {
                callback.onRow(cursor);
                count++;
            }
            callback.onComplete(cursor);
            return count;
        } finally {
            cursor.close();
        }
    }

    /** A new scan of the folder: its old rows go. */
    public synchronized void clear(String path) {
        SQLiteDatabase db = getWritableDatabase();
        String where = buildPathWhere(path);
        for (String table : TABLES) {
            db.execSQL("delete from " + table + " where pid in (select _id from directory where " + where + ")");
        }
        db.execSQL("delete from directory where " + where);
    }

    /** Stores a scanned folder (path ending with "/") with its parents; returns its row id. */
    public synchronized long insertFolder(String folder) {
        return folderId(getWritableDatabase(), folder);
    }

    /** Stores a file of the folder, in the table of its type (FileAnalysisReader's view types). */
    public synchronized void insertFile(long pid, String name, int type, long size, long lastModified) {
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("name", name);
        values.put("filetype", type);
        values.put("size", size);
        values.put("lastmodified", lastModified);
        String table = type >= 1 && type <= 7 ? TABLES[type - 1] : "generic";
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The row id of the folder (path ending with "/"), made with its parents when missing. */
    private long folderId(SQLiteDatabase db, String folder) {
        try (Cursor c = db.rawQuery("select _id from directory where path = ?", new String[]{folder})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        String parent = new File(folder).getParent();
        ContentValues values = new ContentValues();
        values.put("pid", parent == null ? 0 : folderId(db, parent.endsWith("/") ? parent : parent + "/"));
        values.put("path", folder);
        return db.insert("directory", null, values);
    }
}
