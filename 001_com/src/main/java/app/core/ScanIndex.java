package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import android.util.Pair;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.LogEntry;
import com.pelvorix.android.pop.app.log.LogFileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The index of the files on storage: a folders table and a files table (each file row points at
 * its folder), kept by ScanResultStore and read by the recent-files log, the new-file alerts and
 * the reports.
 */
public class ScanIndex extends SQLiteOpenHelper {
    private static final String FOLDERS = "folders";
    private static final String FILES = "files";
    private static ScanIndex instance;

    private final List<FinishListener> finishListeners = new CopyOnWriteArrayList<>();
    private volatile boolean inSession;

    /** Told when a full scan of storage has ended. */
    public interface FinishListener {
        void onFinished();
    }

    /** Gives a group (a folder name or an app's package name) the title the log shows. */
    public interface NameResolver {
        String resolveName(String name);
    }

    public static synchronized ScanIndex getInstance() {
        if (instance == null) {
            instance = new ScanIndex(FexApplication.getInstance());
        }
        return instance;
    }

    private ScanIndex(Context context) {
        super(context, "file_index.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + FOLDERS + "(_id integer primary key autoincrement, pid integer, path text unique,"
                + " name text, timecreated integer, lastmodified integer, timeaccess integer, isNomedia integer,"
                + " isLogPath integer, pathtype integer, groupType integer)");
        db.execSQL("create table " + FILES + "(_id integer primary key autoincrement, pid integer, name text,"
                + " timecreated integer, lastmodified integer, timeaccess integer, isNomedia integer, isLogPath integer,"
                + " size integer, filetype integer, extension text, groupname text, pathtype integer,"
                + " groupType integer, archive integer, unique(pid, name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The id of the folder's row, made when missing. */
    synchronized long folderId(String folder) {
        SQLiteDatabase db = getWritableDatabase();
        try (Cursor c = db.rawQuery("select _id from " + FOLDERS + " where path = ?", new String[]{folder})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        File dir = new File(folder);
        DirEntity entry = new DirEntity(folder, dir.getName(), dir.lastModified());
        ContentValues values = entry.toContentValues();
        values.remove("_id");
        values.put("pid", 0);
        return db.insert(FOLDERS, null, values);
    }

    /** Adds the file's row, or updates it when the folder already holds one of that name. */
    synchronized void save(FileEntity file) {
        String parent = new File(file.getPath()).getParent();
        file.setPid(folderId(parent));
        SQLiteDatabase db = getWritableDatabase();
        int updated = db.update(FILES, file.toUpdateValues(), "pid = ? and name = ?",
                new String[]{String.valueOf(file.getPid()), file.getName()});
        if (updated == 0) {
            SQLiteStatement insert = db.compileStatement(String.format(FileEntity.insertSql, FILES));
            file.bindValues(insert);
            file.setId(insert.executeInsert());
        }
    }

    synchronized void remove(String path) {
        File file = new File(path);
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + FILES + " where name = ? and pid in (select _id from " + FOLDERS + " where path = ?)",
                new Object[]{file.getName(), file.getParent()});
        db.execSQL("delete from " + FILES + " where pid in (select _id from " + FOLDERS + " where path = ? or path like ?)",
                new Object[]{path, path + "/%"});
        db.execSQL("delete from " + FOLDERS + " where path = ? or path like ?", new Object[]{path, path + "/%"});
    }

    /** The files of the log created at or after the time, newest first. */
    public List<FileEntity> getFilesSince(long time) {
        return queryFiles("f.isLogPath = 1 and f.timecreated >= ?", new String[]{String.valueOf(time)});
    }

    /** The files of the given categories created in [start, end), newest first. */
    public List<FileEntity> getFiles(List<Integer> categories, long start, long end) {
        StringBuilder where = new StringBuilder("f.isLogPath = 1 and f.timecreated >= ? and f.timecreated < ? and f.filetype in (");
        for (int i = 0; i < categories.size(); i++) {
            where.append(i == 0 ? "" : ",").append(categories.get(i).intValue());
        }
        return queryFiles(where.append(")").toString(), new String[]{String.valueOf(start), String.valueOf(end)});
    }

    /** The files the criteria select. */
    public List<FileEntity> query(SearchCriteria criteria) {
        return getFiles(criteria.categories, criteria.startTime, criteria.endTime);
    }

    private synchronized List<FileEntity> queryFiles(String where, String[] args) {
        List<FileEntity> files = new ArrayList<>();
        String sql = "select d.path, f.name, f.lastmodified, f.size, f._id, f.timecreated, f.filetype, f.groupname, f.extension"
                + " from " + FILES + " f join " + FOLDERS + " d on f.pid = d._id where " + where
                + " order by f.timecreated desc";
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                FileEntity file = new FileEntity(c.getLong(4), c.getString(0) + "/" + c.getString(1), c.getString(1),
                        c.getLong(2), c.getLong(3));
                file.setTimeCreated(c.getLong(5));
                file.setFileType(c.getInt(6));
                file.setCategory(c.getInt(6));
                file.setGroupName(c.getString(7));
                files.add(file);
            }
        }
        return files;
    }

    /**
     * One page of the recent-files log: the log files created before cursorTime (and in the last
     * four weeks, since the log was last cleared), newest first, at
     * most limit of them, of the chosen types (the keys of typeMap, else the types of typeItems;
     * all when both are empty), of the apps chosen in the log's app filter, and outside the hidden
     * folders. Each pair holds an age (baseTime less the creation time, cut to whole minutes under
     * an hour, whole hours under a day, else whole days) and the entries of that age, one per type
     * and folder; an entry's totalSize holds the creation time of its oldest file.
     */
    public List<Pair<Long, List<LogEntry>>> query(Map<Integer, Integer> typeMap, List<LogChooseFileTypeItem> typeItems,
            long baseTime, long cursorTime, int limit, NameResolver resolver, List<String> hiddenFolders) {
        Set<Integer> types = new HashSet<>();
        if (typeMap != null) {
            types.addAll(typeMap.keySet());
        }
        if (types.isEmpty() && typeItems != null) {
            for (LogChooseFileTypeItem item : typeItems) {
                types.add(item.type);
            }
        }
        Set<String> apps = FeatureSettings.getInstance().getLogAppFilter();
        List<String> args = new ArrayList<>();
        // the log holds the last four weeks, from where it was last cleared
        long since = Math.max(AppSettings.getInstance().getLogStartTime(), baseTime - 28 * 86400000L);
        StringBuilder where = new StringBuilder("f.isLogPath = 1 and f.timecreated < ? and f.timecreated >= ?");
        args.add(String.valueOf(cursorTime));
        args.add(String.valueOf(since));
        if (!types.isEmpty()) {
            String marks = "";
            for (Integer type : types) {
                marks += marks.isEmpty() ? "?" : ",?";
                args.add(String.valueOf(type));
            }
            where.append(" and f.filetype in (").append(marks).append(")");
        }
        List<Pair<Long, List<LogEntry>>> groups = new ArrayList<>();
        Map<String, LogEntry> entries = new HashMap<>();
        int count = 0;
        for (FileEntity file : queryFiles(where.toString(), args.toArray(new String[0]))) {
            String folder = new File(file.getPath()).getParent();
            if (count >= limit || (!apps.isEmpty() && !apps.contains(file.getGroupName())) || isHidden(folder, hiddenFolders)) {
                continue;
            }
            count++;
            long age = baseTime - file.getTimeCreated();
            long unit = age < 3600000L ? 60000L : age < 86400000L ? 3600000L : 86400000L;
            long bucket = Math.max(0, age) / unit * unit;
            if (groups.isEmpty() || groups.get(groups.size() - 1).first != bucket) {
                groups.add(new Pair<Long, List<LogEntry>>(bucket, new ArrayList<LogEntry>()));
                entries.clear();
            }
            String key = file.getFileType() + ":" + folder;
            LogEntry entry = entries.get(key);
            if (entry == null) {
                entry = new LogEntry();
                entry.typeCode = file.getFileType();
                entry.parentPath = folder;
                String group = file.getGroupName() == null ? new File(folder).getName() : file.getGroupName();
                entry.mimeType = resolver == null ? group : resolver.resolveName(group);
                entries.put(key, entry);
                groups.get(groups.size() - 1).second.add(entry);
            }
            entry.items.add(new LogFileEntry(file.getPath(), file.getName(), file.getSize(), entry.mimeType,
                    file.getLastModified()));
            entry.count = entry.items.size();
            entry.totalSize = file.getTimeCreated();
        }
        // the oldest entry last, so that its time is where the next page starts
        for (Pair<Long, List<LogEntry>> group : groups) {
            Collections.sort(group.second, (l, r) -> Long.compare(r.totalSize, l.totalSize));
        }
        return groups;
    }

    private static boolean isHidden(String folder, List<String> hiddenFolders) {
        if (hiddenFolders != null) {
            for (String hidden : hiddenFolders) {
                if (folder.equals(hidden) || folder.startsWith(hidden + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each key, the number of files created at or after its time; with option 0 only the
     * files of the log, with 1 the hidden ones too.
     */
    public synchronized Map<Integer, Integer> queryCategoryCounts(Map<Integer, Long> since, int option) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (Map.Entry<Integer, Long> entry : since.entrySet()) {
            String sql = "select count(*) from " + FILES + " where timecreated >= ?" + (option == 1 ? "" : " and isLogPath = 1");
            try (Cursor c = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(entry.getValue())})) {
                counts.put(entry.getKey(), c.moveToFirst() ? c.getInt(0) : 0);
            }
        }
        return counts;
    }

    public void startSession() {
        inSession = true;
    }

    /** Ends a full scan and tells the finish listeners. */
    public void endSession() {
        inSession = false;
        for (FinishListener listener : finishListeners) {
            listener.onFinished();
        }
    }

    public boolean isInSession() {
        return inSession;
    }

    public void addFinishListener(FinishListener listener) {
        finishListeners.add(listener);
    }

    public void removeFinishListener(FinishListener listener) {
        finishListeners.remove(listener);
    }
}
