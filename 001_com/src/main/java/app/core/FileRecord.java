/*
 * BaseItem exposing name, path and label strings through getters only, with no setters here.
 */
package app.core;

public class FileRecord extends BaseItem {
    private String name;
    private String path;
    private String label;

    public String getPath() {
        return this.path;
    }

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return this.name;
    }
}
