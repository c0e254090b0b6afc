package app.core;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

/**
 * A row of the file index: a file or folder by path and name, the id of its folder (pid), its
 * times and flags. Subclasses bind themselves to their table's insert statement.
 */
public abstract class TaskResult {
    private long id = -1;
    private long pid;
    private String path;
    private final String name;
    private long createTime;
    private long modifiedTime;
    private long accessTime;
    private boolean nomedia;
    private boolean logPath;
    private int pathType;
    private int groupType;

    public TaskResult(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public TaskResult(String path, String name, long lastModified) {
        this(path, name);
        this.modifiedTime = lastModified;
    }

    public TaskResult(long id, String path, String name, long lastModified) {
        this(path, name, lastModified);
        this.id = id;
    }

    public abstract void bindValues(SQLiteStatement statement);

    /** The columns every index table has. */
    public ContentValues toContentValues() {
        ContentValues values = toUpdateValues();
        values.put("name", name);
        values.put("timecreated", getCreateTime());
        values.put("pathtype", pathType);
        values.put("groupType", groupType);
        return values;
    }

    /** The columns a change of the file on disk updates. */
    public ContentValues toUpdateValues() {
        ContentValues values = new ContentValues();
        values.put("lastmodified", modifiedTime);
        values.put("timeaccess", getAccessTime());
        values.put("isNomedia", nomedia ? 1 : 0);
        values.put("isLogPath", logPath ? 1 : 0);
        return values;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /** The same as getTimeCreated, which a subclass may keep itself. */
    public long getCreateTime() {
        return getTimeCreated();
    }

    public long getTimeCreated() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getLastModified() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getAccessTime() {
        return getTimeAccess();
    }

    public long getTimeAccess() {
        return accessTime;
    }

    public boolean isNomedia() {
        return nomedia;
    }

    public void setNomedia(boolean nomedia) {
        this.nomedia = nomedia;
    }

    public boolean isLogPath() {
        return logPath;
    }

    public void setLogPath(boolean logPath) {
        this.logPath = logPath;
    }

    public int getPathType() {
        return pathType;
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    public int getGroupType() {
        return groupType;
    }
}
