package app.core;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.leftnavigation.LeftNaviManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the left navigation: an icon, a title, the key its hidden state is saved under and,
 * for a group that expands (type 1), its entries. A checked group shows in the drawer; the
 * premium customisation (LeftNaviManagerActivity) unchecks the groups it hides, and
 * LeftNaviManager keeps their keys. A group of another type runs execute when tapped.
 */
public abstract class NavGroup {
    private final int iconRes;
    private final int titleRes;
    protected boolean checked;
    protected List<MenuEntry> children = new ArrayList<>();
    protected boolean memberMode;
    private boolean hidden;

    public NavGroup(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        JSONObject state = LeftNaviManager.getInstance().getGroupState();
        this.checked = !(PremiumManager.getInstance().isFeatureEnabled() && state != null && state.has(getKey()));
    }

    public abstract String getKey();

    /** What a tap on the group does when it does not expand. */
    public abstract void execute();

    public int getType() {
        return 0;
    }

    public String getTitle() {
        return titleRes > 0 ? FexApplication.getInstance().getString(titleRes) : "";
    }

    public int getIconRes() {
        return iconRes;
    }

    /** The key of the unlock that guards the group, or null. */
    public String getLockKey() {
        return null;
    }

    public List<MenuEntry> getChildren() {
        return children;
    }

    /** Builds the group's entries; a group without entries has nothing to build. */
    public void initChildren() {
    }

    public void setMemberMode(boolean memberMode) {
        this.memberMode = memberMode;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isAlwaysShown() {
        return false;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Hidden when the group is unchecked. */
    public boolean checkHidden() {
        setHidden(!checked);
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }
}
