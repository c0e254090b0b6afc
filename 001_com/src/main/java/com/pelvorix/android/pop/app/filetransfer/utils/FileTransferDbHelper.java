/*
 * Stores a local history of file transfers in a single SQLite table and reads it back in three
 * shapes: grouped by the times_flag text, filtered by file type with one row per path, and as
 * per-type counts of recent rows. Every public method opens the database with getWritableDatabase
 * and closes it in its finally block. No connection is kept between calls, so a caller can use any
 * method in any order. Failures are printed and swallowed, so callers get false, an empty or
 * partial collection, or no effect rather than an exception. saveRecord, getGroupedRecords,
 * clearAll and deleteRecord synchronize on the helper instance.
 */
package com.pelvorix.android.pop.app.filetransfer.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;

import app.core.FileTransferInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileTransferDbHelper extends SQLiteOpenHelper{
    /**
     * Schema version handed to SQLiteOpenHelper. Raising it triggers onUpgrade, which needs a
     * matching branch for each new step.
     */
    private static int sDBVersion=2;
    public FileTransferDbHelper() {
        super(FexApplication.getAppContext(), "fileTransfer.db", null, sDBVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column other than _id is unique, so replace in saveRecord never finds a conflict and
        // always adds a row. The same path can therefore appear many times. times_flag is text and
        // is used as the grouping key when reading.
        String sql = "CREATE TABLE IF NOT EXISTS file_transfer_lists (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",file_path TEXT NOT NULL"
                + ",file_type INTEGER NOT NULL"
                + ",transfer_user_name TEXT NOT NULL"
                + ",file_transfer_time LONG NOT NULL"
                + ",transfer_flag INTEGER DEFAULT 0"
                + ",times_flag TEXT NOT NULL"
                + ",file_display_name TEXT"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from version 1 to 2 is handled. It adds the display-name column that
        // onCreate already includes for fresh installs.
        if(oldVersion==1&&newVersion==2){
            db.execSQL("ALTER TABLE file_transfer_lists ADD COLUMN file_display_name TEXT;");
        }
    }

    public synchronized boolean saveRecord(FileTransferInfo record) {
        boolean result = false;
        ContentValues values;
        SQLiteDatabase db = this.getWritableDatabase();
        values = new ContentValues();
        values.put("file_path", record.filePath);
        values.put("file_type", record.fileType);
        values.put("transfer_user_name", record.transferUserName);
        values.put("file_transfer_time", record.transferTime);
        values.put("transfer_flag", record.transferFlag);
        values.put("times_flag", record.timesFlag);
        values.put("file_display_name",record.displayName);
        try {
            db.beginTransaction();
            // replace returns the new row id, or -1 on failure. Only a non-negative id commits the
            // transaction and makes the method return true.
            long status = db.replace("file_transfer_lists", null, values);
            if (status >= 0) {
                db.setTransactionSuccessful();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The transaction is ended before close. Without setTransactionSuccessful the
                // insert is rolled back.
                db.endTransaction();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public synchronized Map<String, List<FileTransferInfo>> getGroupedRecords() {
        Map<String, List<FileTransferInfo>> grouprdTransferInfos = new LinkedHashMap<>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Rows come newest first by file_transfer_time. DISTINCT over these columns, which
            // leave out _id, merges rows that are identical in every listed field.
            cursor = db.query(true, "file_transfer_lists",
                    new String[]{"file_path", "file_type", "transfer_user_name", "file_transfer_time", "transfer_flag", "times_flag","file_display_name"}, null,
                    null, null,
                    null, "file_transfer_time DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    String transferUserName = cursor.getString(cursor.getColumnIndex("transfer_user_name"));
                    String lastTransferTime = cursor.getString(cursor.getColumnIndex("times_flag"));
                    int fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
                    int transferFlag = cursor.getInt(cursor.getColumnIndex("transfer_flag"));
                    long transferTime = cursor.getLong(cursor.getColumnIndex("file_transfer_time"));
                    String displayName=cursor.getString(cursor.getColumnIndex("file_display_name"));
                    FileTransferInfo record = new FileTransferInfo();
                    record.filePath = filePath;
                    record.transferUserName = transferUserName;
                    record.fileType = fileType;
                    record.transferFlag = transferFlag;
                    record.transferTime = transferTime;
                    record.timesFlag = lastTransferTime;
                    record.displayName=displayName;
                    // The LinkedHashMap keeps groups in the order their key is first seen, and
                    // rows are read newest first. For example, rows (A, t=30), (B, t=20), (A,
                    // t=10) give {A: [30, 10], B: [20]}, with A before B.
                    List<FileTransferInfo> temp = grouprdTransferInfos.get(lastTransferTime);
                    if (temp == null) {
                        temp = new ArrayList<>();
                        grouprdTransferInfos.put(lastTransferTime, temp);
                    }
                    temp.add(record);
                }
            }
        } catch (Exception e) {
            // If an error occurs mid-read, the groups built so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return grouprdTransferInfos;
    }

    public List<FileTransferInfo> getRecordsByType(int type) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<FileTransferInfo> records = new ArrayList<>();
        List<String> checkDuplicats=new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only rows with transfer_flag 1 and the requested file_type are read, newest first.
            cursor = db.query(true, "file_transfer_lists",
                    new String[]{"file_path", "file_type", "transfer_user_name", "file_transfer_time", "transfer_flag", "times_flag","file_display_name"}, "file_type=? and transfer_flag=?",
                    new String[]{String.valueOf(type), String.valueOf(1)}, null, null,
                    "file_transfer_time DESC", null);
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                // Rows arrive newest first, so the first row seen for a path is its latest
                // transfer and later ones are skipped. For example, path p at t=50 and t=40 yields
                // only the t=50 record.
                if(checkDuplicats.contains(filePath)){
                    continue;
                }else{
                    checkDuplicats.add(filePath);
                }
                String transferUserName = cursor.getString(cursor.getColumnIndex("transfer_user_name"));
                String lastTransferTime = cursor.getString(cursor.getColumnIndex("times_flag"));
                int fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
                int transferFlag = cursor.getInt(cursor.getColumnIndex("transfer_flag"));
                long transferTime = cursor.getLong(cursor.getColumnIndex("file_transfer_time"));
                String displayName=cursor.getString(cursor.getColumnIndex("file_display_name"));
                FileTransferInfo record = new FileTransferInfo();
                record.filePath = filePath;
                record.transferUserName = transferUserName;
                record.fileType = fileType;
                record.transferFlag = transferFlag;
                record.transferTime = transferTime;
                record.timesFlag = lastTransferTime;
                record.displayName=displayName;
                records.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        checkDuplicats.clear();
        return records;
    }

    /**
     * For each (fileType, time) entry, this counts rows of that type with transfer_flag 1 and
     * file_transfer_time strictly greater than the given time. An empty map in gives an empty map
     * out.
     */
    public Map<Integer,Integer> countRecentByType(Map<Integer,Long> typesTimes) {
        SQLiteDatabase db = this.getWritableDatabase();
        Map<Integer,Integer> countResults=new HashMap<>();
        Cursor cursor = null;
        try {
            for (Map.Entry<Integer, Long> item : typesTimes.entrySet()) {
                int fileType=item.getKey();
                long transferTime=item.getValue();
                if (cursor != null) {
                    cursor.close();
                }
                // The type and time are an int and a long, so they are concatenated into the WHERE
                // text without quoting. For example, entry {2: 1000} selects type-2 rows after
                // time 1000.
                cursor = db.query(true, "file_transfer_lists", new String[]{"count(*)"}, "file_type="+fileType+" AND " +"transfer_flag=1" +" AND file_transfer_time>"+transferTime, null, null, null, null,
                        null);
                // Each iteration closes the previous cursor before replacing it; the last is
                // closed in finally.
                if (cursor != null) {
                    // A count(*) query normally returns one row. Its value is read from column 0,
                    // so a type with no matches is stored as 0.
                    int resultCount=cursor.getCount();
                    if(resultCount==0){
                        countResults.put(fileType, 0);
                    }else {
                        // falls back to the row count when the first row cannot be read
                        if (cursor.moveToFirst()){
                            resultCount = cursor.getInt(0);
                        }
                        countResults.put(fileType, resultCount);
                    }
                } else {
                    countResults.put(fileType, 0);
                }
            }
        } catch (Exception e) {
            // If an exception occurs, the result keeps only the types handled before it.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return countResults;
    }


    public synchronized void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // A null WHERE clause removes every row but leaves the table in place.
            db.delete("file_transfer_lists", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void deleteRecord(String filePath, long transferTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Matches both the path and the exact transfer time. Every duplicate row with that
            // pair is removed.
            db.delete("file_transfer_lists", "file_path =  ? AND file_transfer_time = ?", new String[]{filePath, String.valueOf(transferTime)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
