package app.core;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelvorix.android.pop.FexApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the cleaner's scan tree: a category root, a group or a junk file. Selection state is
 * 0 (none), 1 (partly) or 2 (all); type 1-2 are apps, 3-8 files and folders.
 */
public class CleanItem {
    private final int id;
    private final int level;
    private final CleanItem parent;
    private final List<CleanItem> children = new ArrayList<>();
    private int category;
    private int type;
    private int status;
    private int selectionState;
    private String path;
    private String name;
    private String title;
    private String description;
    private String packageName;
    private long size;
    private long groupSize;
    private long date;
    private boolean hasChildren;
    private boolean leaf;
    private Drawable icon;

    public CleanItem(int id) {
        this(id, 0, null);
    }

    /** A child adds itself to its parent's children. */
    public CleanItem(int id, int level, CleanItem parent) {
        this.id = id;
        this.level = level;
        this.parent = parent;
        if (parent != null) {
            synchronized (parent.children) {
                parent.children.add(this);
            }
        }
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public CleanItem getParent() {
        return parent;
    }

    public List<CleanItem> getChildren() {
        return children;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCategoryId(int category) {
        this.category = category;
    }

    public void setModuleId(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFileType(int type) {
        this.type = type;
    }

    public void setKind(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setKey(String key) {
        this.path = key;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
        this.title = name;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.title = label;
    }

    public void setDisplayName(String displayName) {
        this.title = displayName;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** A node with children is as large as the sum of its children. */
    public long getSize() {
        synchronized (children) {
            if (children.isEmpty()) {
                return size;
            }
            long sum = 0;
            for (CleanItem child : children) {
                sum += child.getSize();
            }
            return sum;
        }
    }

    public void setGroupSize(long groupSize) {
        this.groupSize = groupSize;
    }

    public void setParentSize(long groupSize) {
        this.groupSize = groupSize;
    }

    public long getGroupSize() {
        return groupSize;
    }

    public void setModifiedTime(long date) {
        this.date = date;
    }

    public void setLastModified(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setChecked(boolean checked) {
        setSelectionState(checked ? 2 : 0);
    }

    public void setCheckState(int state) {
        setSelectionState(state);
    }

    /** Setting a node's state sets all its children to the same state. */
    public void setSelectionState(int state) {
        this.selectionState = state;
        synchronized (children) {
            for (CleanItem child : children) {
                child.setSelectionState(state);
            }
        }
    }

    public int getSelectionState() {
        return selectionState;
    }

    public boolean isChecked() {
        return selectionState != 0;
    }

    public void toggle() {
        setChecked(!isChecked());
    }

    /** 1 for a category root (a group row), 2 for the rows under it. */
    public int getViewType() {
        return parent == null ? 1 : 2;
    }

    public String getCountText() {
        int count = children.size();
        return count == 0 ? "" : String.valueOf(count);
    }

    /** Shows the item's own icon, else its app's icon, else leaves the view as it is. */
    public void loadIcon(ImageView view) {
        if (icon != null) {
            view.setImageDrawable(icon);
            return;
        }
        if (packageName != null) {
            PackageManager pm = FexApplication.getInstance().getPackageManager();
            try {
                view.setImageDrawable(pm.getApplicationIcon(packageName));
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
    }
}
