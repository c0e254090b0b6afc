/*
 * Buffers file inserts, updates and removals for one table path and writes them to the database in
 * batches. Each public add, update or remove call wraps the entity in a task handed to submit, and
 * the task appends it to a pending collection, writing and clearing that collection once it holds
 * 100 entries. flush submits a task that, inside a transaction, deletes leftover rows listed in
 * filesByPid, then writes pending removals, inserts and updates in that order, notifies the
 * callback and closes the database. loadByPid reads the rows under one parent synchronously, page
 * by page.
 */
package app.core;

import android.database.Cursor;

import com.pelvorix.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileStore extends BaseStore {

    /**
     * Table name passed to every database call and returned by getPath.
     */
    private final String path;

    private List<FileEntity> modifiedFiles;
    /**
     * Because this is a set, adding an entity equal to one already pending doesn't grow it, and
     * the batch of 100 fills more slowly.
     */
    private Set<FileEntity> newFiles;
    private List<FileEntity> removedFiles;

    /**
     * Rows grouped by parent id that flush deletes as leftovers; init replaces it with an empty
     * map.
     */
    private Map<Long, List<TaskResult>> filesByPid;

    public FileStore(String path) {
        this.path = path;
        modifiedFiles = new ArrayList<>(100);
        newFiles = new HashSet<>();
        removedFiles = new ArrayList<>(100);
    }

    @Override
    protected String getPath() {
        return path;
    }

    @Override
    protected final void init() {
        filesByPid = new HashMap<>();
    }

    public void removeFile(FileEntity fileEntity) {
        Runnable r = new RemoveTask(fileEntity);
        submit(r);
        Logger.debug("FileStore", "add file to remove:" + fileEntity);
    }

    private class RemoveTask implements Runnable {

        private FileEntity file;

        public RemoveTask(FileEntity entity) {
            this.file = entity;
        }

        @Override
        public void run() {
            removedFiles.add(file);
            // The write happens exactly at 100 and the list is then cleared, so it never grows
            // past 100; anything fewer waits for flush.
            if (removedFiles.size() == 100) {
                database.removeFiles(getPath(), removedFiles);
                removedFiles.clear();
            }
        }
    }

    private class AddTask implements Runnable {
        private FileEntity file;

        public AddTask(FileEntity file) {
            this.file = file;
        }

        @Override
        public void run() {
            newFiles.add(file);
            if (newFiles.size() == 100) {
                database.insertFiles(getPath(), newFiles);
                newFiles.clear();
            }
        }
    }

    /**
     * Pages through the rows whose pid equals the argument, 200 at a time, using an "offset,count"
     * limit string, and stops on the first page with fewer than 200 rows. Example: 450 rows give
     * pages at offsets 0, 200 and 400 returning 200, 200 and 50; with exactly 400 rows a third
     * query returns 0 and ends the loop. Each result is a FileEntity with a null path and size 0.
     */
    public final synchronized List<TaskResult> loadByPid(final long pid) {
        final List<TaskResult> results = new ArrayList<>(200);

        AnalysisDatabase.CursorCallback callback = new AnalysisDatabase.CursorCallback() {
            @Override
            public void onDone(Cursor cursor) {}

            @Override
            public void onRow(Cursor cursor) {
                // Indexes 0, 1 and 2 follow the order of the array below: _id, lastmodified, name.
                final long id = cursor.getLong(0);
                final long modified = cursor.getLong(1);
                final String name = cursor.getString(2);
                FileEntity f = new FileEntity(id, null, name, modified, 0);
                results.add(f);
            }
        };

        String[] selectionArgs = new String[]{"_id", "lastmodified", "name"};
        String selectionClause = "pid=" + pid;

        int batchSize = 200;
        int offset = 0;
        while (true) {
            int count = database.query(callback, path, selectionArgs, selectionClause, null, null, offset + "," + batchSize);
            if (count < batchSize) break;
            offset += count;
        }
        return results;
    }

    public void addFile(FileEntity fileEntity) {
        Runnable r = new AddTask(fileEntity);
        submit(r);
    }

    public void flush(FlushCallback callack) {
        Runnable r = new FlushTask(callack);

        submit(r);
    }

    public void updateFile(FileEntity entity) {
        Runnable r = new UpdateTask(entity);
        submit(r);

        Logger.debug("FileStore", "add file to update:" + entity);
    }

    private class FlushTask implements Runnable {

        private final FlushCallback callback;

        public FlushTask(FlushCallback cb) {
            this.callback = cb;
        }

        @Override
        public void run() {
            /**
             * remove the remaining records.
             */
            database.beginTransaction();

            // Leftover rows are deleted only when isBusy() is false, with one deleteFiles call per
            // parent id, and every item must be a FileEntity for the cast in the log line.
            if (!isBusy() && null != filesByPid && !filesByPid.isEmpty()) {
                Logger.error("FileStore", "去掉残留的文件从:" + getPath());
                for (Map.Entry<Long, List<TaskResult>> entry : filesByPid.entrySet()) {
                    List<TaskResult> value = entry.getValue();
                    if (null != value && !value.isEmpty()) {
                        List<Long> ids = new ArrayList<>(value.size());
                        for (TaskResult t : value) {
                            Logger.error("FileStore", "去掉残留的文件:" + t.getName() + ":" + ((FileEntity) t).getPid());

                            ids.add(t.getId());
                        }
                        database.deleteFiles(getPath(), ids);
                    }
                }
            }

            // Removals are written first, then inserts, then updates. Each callback receives the
            // same collection that is cleared right afterwards, so it must copy anything it wants
            // to keep.
            if (!removedFiles.isEmpty()) {
                Logger.info("FileStore", "flush trash files from db:" + getPath());
                database.removeFiles(getPath(), removedFiles);
                if (null != callback) {
                    callback.onFilesRemoved(removedFiles);
                }
                removedFiles.clear();
            }
            if (!newFiles.isEmpty()) {
                Logger.info("FileStore", "flush new files into db:" + getPath());
                database.insertFiles(getPath(), newFiles);
                if (null != callback) {
                    callback.onFilesAdded(newFiles);
                }
                newFiles.clear();
            }
            if (!modifiedFiles.isEmpty()) {
                Logger.info("FileStore", "flush modify files into db:" + getPath());
                database.updateFiles(getPath(), modifiedFiles);
                modifiedFiles.clear();
            }
            // Runs after the pending collections are written and cleared, and before the database
            // is closed.
            onFlushed(callback);

            database.close();
        }
    }

    private class UpdateTask implements Runnable {

        private FileEntity file;

        public UpdateTask(FileEntity file) {
            this.file = file;
        }

        @Override
        public void run() {
            modifiedFiles.add(file);
            if (modifiedFiles.size() == 100) {
                database.updateFiles(getPath(), modifiedFiles);
                modifiedFiles.clear();
            }
        }
    }
}
