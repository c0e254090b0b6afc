/*
 * Holds a backup entry's numeric type and path, with a labelled toString form.
 */
package app.core;

public class BackupItem {
    public int type;
    public String path;

    @Override
    public String toString() {
        return "folder_type: " + type + ";folder_path: " + path;
    }
}
