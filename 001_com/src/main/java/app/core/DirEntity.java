/*
 * Describes a directory as a TaskResult row that can be written to SQLite in either of two ways:
 * by binding the eleven parameters of insertSql to a prepared statement, or as ContentValues built
 * on the parent's map.
 */
package app.core;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

public class DirEntity extends TaskResult {
    /**
     * The %s slot is where the table name goes, and it must be filled before the statement is
     * prepared; the column order here is the order that bindValues binds in.
     */
    public static String insertSql = "insert into %s(_id, pid, path, name, timecreated, lastmodified, timeaccess, isNomedia, isLogPath, pathtype, groupType) values(?,?,?,?,?,?,?,?,?,?,?)";

    public DirEntity(String path, String name, long id, long lastModified) {
        super(id, path, name, lastModified);
    }

    public DirEntity(String path, String name, long lastModified) {
        super(path, name, lastModified);
        this.setPath(path);
    }

    public DirEntity(long id, String path, String name, long lastModified) {
        // This parent constructor takes no id, so the id is set afterwards.
        super(path, name, lastModified);
        this.setId(id);
        this.setPath(path);
    }

    @Override
    public void bindValues(SQLiteStatement stmt) {
        // Indices are 1-based and follow insertSql's column list exactly; isNomedia and isLogPath
        // are stored as 1 or 0.
        stmt.bindLong(1, getId());
        stmt.bindLong(2, getPid());
        stmt.bindString(3, this.getPath());
        stmt.bindString(4, this.getName());
        stmt.bindLong(5, getTimeCreated());
        stmt.bindLong(6, this.getLastModified());
        stmt.bindLong(7, this.getTimeAccess());
        stmt.bindLong(8, isNomedia() ? 1 : 0);
        stmt.bindLong(9, isLogPath() ? 1 : 0);
        stmt.bindLong(10, getPathType());
        stmt.bindLong(11, getGroupType());
    }

    @Override
    public ContentValues toContentValues() {
        // Adds _id and path to whatever the parent's map already holds, overwriting any same-named
        // keys.
        ContentValues contentValues = super.toContentValues();
        contentValues.put("_id", this.getId());
        contentValues.put("path", this.getPath());
        return contentValues;
    }

    @Override
    public String toString() {
        return "DirEntity{" +
                ", path='" + this.getPath() + '\'' +
                ", name='" + this.getName() + '\'' +
                ", lastModified=" + this.getLastModified() +
                ", isLogPath=" + isLogPath() +
                '}';
    }
}
