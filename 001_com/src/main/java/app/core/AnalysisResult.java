/*
 * Holds one result item: a path with an optional label, a set of display and state properties
 * (level, position, item count, category, description, target and parent FileObject, and pinned,
 * selected, editable, read-only and system flags) and a string-keyed map of extra values. Callers
 * fill it through the setters and putExtra after construction and read it back through the
 * getters; toString combines path and label.
 */
package app.core;

import com.pelvorix.fs.FileObject;

import java.util.HashMap;

public class AnalysisResult {
    protected String path;
    protected String label;

    /**
     * Open-ended storage for values without a dedicated field; keys are plain strings, and a later
     * putExtra with the same key replaces the earlier value.
     */
    private HashMap<String, Object> extras = new HashMap<>();
    protected int level;
    protected int position;
    protected int itemCount;
    protected String category;
    protected String description;
    protected FileObject target;
    protected FileObject parent;
    protected boolean pinned;
    protected boolean selected = false;
    protected boolean editable = false;
    protected boolean readOnly = false;
    protected boolean system = false;

    public AnalysisResult(String path, String label) {
        this.path = path;
        // Null and empty labels both become null, which toString relies on to decide whether to
        // append the label.
        this.label = label == null || label.length() == 0 ? null : label;
    }

    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return level;
    }

    public int getPosition() {
        return position;
    }

    public Object getExtra(String key) {
        // Returns null both when the key was never stored and when null was stored under it.
        return extras.get(key);
    }

    public FileObject getParentFile() {
        return parent;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getLabel() {
        return label;
    }

    public String getCategory() {
        return category;
    }

    public FileObject getTarget() {
        return target;
    }

    public String getSubtitle() {
        return "";
    }

    public String getPath() {
        return path;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setParentFile(FileObject parentFile) {
        this.parent = parentFile;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    @Override
    public String toString() {
        // For example, path "/a" with label "b" prints "/a:b", while a label that was empty at
        // construction prints just "/a".
        return label == null ? path : path + ":" + label;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setCategory(String category) {
        this.category = category;
    }

    public void setTarget(FileObject target) {
        this.target = target;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

}
