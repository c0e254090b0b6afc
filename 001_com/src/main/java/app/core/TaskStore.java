/*
 * Contract for records keyed by a string id: inserting them in two shapes, updating status and
 * timestamp, checking presence and pending state, and reading a StoredRecord back.
 */
package app.core;

import androidx.annotation.NonNull;

public interface TaskStore
{
    void  updateStatus( @NonNull String id, @NonNull String status, @NonNull String taskId, boolean deleteOnComplete);

    boolean  isCached( @NonNull String id);

    boolean  isPending( @NonNull String id);

    void  updateTimestamp( @NonNull String id, @NonNull String status, long timestamp);

    /**
     * Declared non-null, so implementations return a record for any id passed.
     */
    @NonNull
     StoredRecord  getRecord( @NonNull String id);

    void  insertExtended( @NonNull String id, @NonNull String taskId, @NonNull String description, @NonNull String data, @NonNull String title, int priority, @NonNull String contentUrl);

    void  insertRecord( @NonNull String id, int kind, @NonNull String taskId, int priority, long timestamp, long createdTime, boolean status, int code, @NonNull String subtitle, @NonNull String icon);

    boolean  hasKey( @NonNull String id);
}
