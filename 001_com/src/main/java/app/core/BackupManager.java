package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The automatic backup's saved lists, in the database "backup.db": the source folders of each
 * backup type (1 images, 2 videos, 3 music, 4 folders), the target folders picked for each backup
 * account, and a transfer record for each file copied into a target folder.
 */
public class BackupManager extends SQLiteOpenHelper {
    private static BackupManager instance;

    public static synchronized BackupManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackupManager(context.getApplicationContext());
        }
        return instance;
    }

    private BackupManager(Context context) {
        super(context, "backup.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE backup_item (type INTEGER, path TEXT, UNIQUE (type, path))");
        db.execSQL("CREATE TABLE backup_path (account TEXT, folder TEXT, UNIQUE (account, folder))");
        db.execSQL("CREATE TABLE transfer_record (folder TEXT, path TEXT, up_time INTEGER, UNIQUE (folder, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The source folders of the backup type, in the order they were added. */
    public ArrayList<BackupItem> getBackupItems(int type) {
        ArrayList<BackupItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("backup_item", new String[]{"path"}, "type = ?",
                new String[]{String.valueOf(type)}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                BackupItem item = new BackupItem();
                item.type = type;
                item.path = cursor.getString(0);
                items.add(item);
            }
        }
        return items;
    }

    public ArrayList<BackupItem> query(int type) {
        return getBackupItems(type);
    }

    /** Adds the source folders; one already listed for its type is kept once. */
    public void addBackupItems(List<BackupItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        for (BackupItem item : items) {
            ContentValues values = new ContentValues();
            values.put("type", item.type);
            values.put("path", item.path);
            db.insertWithOnConflict("backup_item", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** Removes the source folder from its type; false when it was not listed. */
    public boolean remove(BackupItem item) {
        return getWritableDatabase().delete("backup_item", "type = ? AND path = ?",
                new String[]{String.valueOf(item.type), item.path}) > 0;
    }

    /** The target folders picked for the current backup account, the latest last. */
    public List<BackupPathInfo> getBackupPaths(int type) {
        List<BackupPathInfo> paths = new ArrayList<>();
        String account = com.pelvorix.android.pop.AppSettings.getInstance().getBackupAccountPath();
        if (account == null) {
            return paths;
        }
        try (Cursor cursor = getReadableDatabase().query("backup_path", new String[]{"folder"}, "account = ?",
                new String[]{account}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                BackupPathInfo info = new BackupPathInfo();
                info.accountPath = account;
                info.folderPath = cursor.getString(0);
                paths.add(info);
            }
        }
        return paths;
    }

    /** Records the folder picked under the account; picked again, it becomes the latest. */
    public void addBackupPath(BackupPathInfo info) {
        ContentValues values = new ContentValues();
        values.put("account", info.accountPath);
        values.put("folder", info.folderPath);
        getWritableDatabase().insertWithOnConflict("backup_path", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The files copied into the target folder, each with the time its copy ended. */
    public ArrayList<TransferRecord> getTransferRecords(String folder) {
        ArrayList<TransferRecord> records = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("transfer_record", new String[]{"path", "up_time"}, "folder = ?",
                new String[]{trimSlash(folder)}, null, null, null)) {
            while (cursor.moveToNext()) {
                records.add(new TransferRecord(cursor.getString(0), cursor.getLong(1)));
            }
        }
        return records;
    }

    /** Notes that the file at fullPath was copied into the folder at upTime. */
    public void addTransferRecord(String folder, String fullPath, long upTime) {
        ContentValues values = new ContentValues();
        values.put("folder", trimSlash(folder));
        values.put("path", fullPath);
        values.put("up_time", upTime);
        getWritableDatabase().insertWithOnConflict("transfer_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String trimSlash(String folder) {
        return folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
    }
}
