/*
 * Represents a navigation group that is titled from a string array resource by index, forced
 * hidden unless the premium feature is enabled, and that collects the children that report
 * themselves visible.
 */
package app.core;

import com.pelvorix.android.pop.FexApplication;

import java.util.ArrayList;

public abstract class LabeledListItem extends NavGroup {
    private String[] labels;
    private int labelIndex;

    public LabeledListItem(int iconId, int labelIndex) {
        super(iconId, -1);
        this.labelIndex = labelIndex;
    }

    @Override
    public boolean checkHidden() {
        // When the feature is off, the item is marked hidden regardless of the base class's own
        // check.
        if (PremiumManager.getInstance().isFeatureEnabled()) {
            return super.checkHidden();
        }
        setHidden(true);
        return true;
    }

    @Override
    public String getTitle() {
        if (labels == null) {
            // The array is loaded once per instance on the first title request; labelIndex must
            // lie within its bounds.
            labels = FexApplication.getAppContext().getResources().getStringArray(2130903053);
        }
        return labels[this.labelIndex];
    }

    @Override
    public boolean isHidden() {
        return super.isHidden();
    }

    void addChildIfVisible(MenuEntry child) {
        // A child is added when it reports itself visible, or whenever this group is checked; the
        // list is created on the first add.
        if (child.refreshVisibility() || this.checked) {
            if (this.children == null) {
                this.children = new ArrayList();
            }
            this.children.add(child);
        }
    }

    @Override
    public void execute() {
    }

    @Override
    public int getType() {
        return 1;
    }
}
