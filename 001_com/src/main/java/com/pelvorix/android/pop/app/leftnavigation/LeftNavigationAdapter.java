/*
 * Backs an expandable list in which the user chooses which navigation groups and entries are
 * shown. Group data and a key-to-position map come from LeftNaviManager, rebuilt once in the
 * constructor. Each row click changes an entry's visible flag or a group's checked flag, keeps the
 * two consistent, refreshes the list and tells the change listener. Groups of type 1 other than
 * Favorite do not toggle on a row click; they post a message to the supplied handler instead.
 * reportNavStats sums up how many entries are hidden per section as one statistics event.
 */
package com.pelvorix.android.pop.app.leftnavigation;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;

import app.core.MenuEntry;
import app.core.NavGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LeftNavigationAdapter extends BaseExpandableListAdapter {
    private List<NavGroup> groups;
    /**
     * Maps a group key to its position and is read by indexOfGroup; it comes from the same rebuild
     * as groups.
     */
    private Map<String, Integer> groupIndexMap;
    private Context context;
    private Handler handler;

    /**
     * Optional; called with true after every selection change.
     */
    private NaviStateListener changeListener;

    public LeftNavigationAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // No other method reloads the data, so the lists stay as fetched at construction.
        loadData();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Flips one entry, then recomputes the group's checked flag, which is true only if every entry
     * is visible. Example: with entries visible, hidden, visible, toggling the hidden one leaves
     * all visible and the group becomes checked. A group whose entry list is empty counts as all
     * selected.
     */
    private void toggleChildSelection(NavGroup group, MenuEntry child) {
        child.setVisible(!child.isVisible());
        boolean allSelected = true;
        for (MenuEntry sub : group.getChildren()) {
            if (!sub.isVisible()) {
                allSelected = false;
                break;
            }
        }
        group.setChecked(allSelected);
        notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onStateChanged(true);
        }
    }

    /**
     * Sets every entry to the group's new state so the group and its entries agree; a null or
     * empty entry list only flips the group flag.
     */
    private void toggleGroupSelection(NavGroup group) {
        boolean selection = !group.isChecked();
        group.setChecked(selection);
        List<MenuEntry> list = group.getChildren();
        if (list != null && list.size() > 0) {
            for (MenuEntry child : list) {
                child.setVisible(selection);
            }
        }
        notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onStateChanged(true);
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        View convertedView = convertView;
        final MenuEntry child = getChild(groupPosition, childPosition);
        NavGroup grp = getGroup(groupPosition);
        if (child == null) {
            return convertedView;
        }

        // Views are inflated once and reused with their holder in the tag. Every bind below must
        // reset each field, since a recycled view still shows its previous row.
        if (convertedView == null) {
            holder = new ChildViewHolder();
            convertedView = ThemedLayoutInflater.from(context).inflate(
                    2131493545, null);
            convertedView.setFocusable(true);
            holder.checkBox = (CheckBox) convertedView.findViewById(R.id.checkbox);
            holder.titleView = (TextView) convertedView.findViewById(R.id.group_title);
            holder.iconView = (ImageView) convertedView.findViewById(R.id.right_icon);
            convertedView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertedView.getTag();
        }
        holder.titleView.setText(child.getTitle());
        holder.checkBox.setChecked(child.isVisible());
        // indexOfGroup returns -1 when Favorite is absent, so no position matches and every group
        // takes the else branch.
        if (groupPosition == indexOfGroup("Favorite")) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.GONE);
            // The marker icon appears only for an entry whose path is one of the two home markers
            // and also equals the stored home page path, which defaults to #home_page#. Example:
            // with the stored path #home#, the #home# entry gets the icon and the #home_page#
            // entry does not.
            boolean isHomePage = "#home_page#".equals(child.getPath())
                    || "#home#".equals(child.getPath());
            String defaultPagePath = AppSettings.getInstance().getHomePagePath("#home_page#");
            if (isHomePage && defaultPagePath.equals(child.getPath())) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(ThemeManager.getInstance().getTintedDrawable(2131232152, 2131099861));
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
        }
        // The listener is set on each bind so a recycled row toggles the entry it now shows, not
        // the one it was built for.
        convertedView.setOnClickListener(v -> toggleChildSelection(grp, child));
        return convertedView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getChild, getGroup does no range check, so an out-of-range position throws here.
        NavGroup grp = getGroup(groupPosition);
        if (grp != null && grp.getChildren() != null) {
            return grp.getChildren().size();
        }
        return 0;
    }

    @Override
    public NavGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null list counts as empty so the list view can still ask for a count.
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        View convertedView = convertView;
        final NavGroup group = getGroup(groupPosition);
        if (group == null) {
            return convertedView;
        }
        int type = group.getType();
        String groupKey = group.getKey();
        if (convertedView == null) {
            holder = new GroupViewHolder();
            convertedView = ThemedLayoutInflater.from(context).inflate(
                    2131493546, null);

            // The background is chosen only when a row is first inflated, so a recycled row keeps
            // the background it was created with even if the theme changes later.
            if (ThemeManager.getInstance().isCustomTheme()) {
                convertedView.setBackgroundDrawable(createSelectedBackground());
            } else {
                convertedView.setBackgroundResource(2131230830);
            }
            convertedView.setFocusable(true);

            holder.selectorIcon = (ImageView) convertedView.findViewById(R.id.checkbox);
            holder.groupImage = (ImageView) convertedView.findViewById(R.id.group_icon);
            holder.titleView = (TextView) convertedView.findViewById(R.id.group_title);
            holder.arrowIcon = (ImageView) convertedView.findViewById(R.id.right_icon);
            convertedView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertedView.getTag();
        }

        holder.titleView.setText(group.getTitle());
        holder.titleView.setTextColor(ThemeManager.getInstance().getColor(2131100276));

        // Groups of type 1, except Favorite, act as expandable: the icon tint follows the expanded
        // state and the arrow is rotated. A row click posts message 103 to the handler, with arg1
        // as the group position and arg2 = 1, instead of toggling. The handler decides what
        // happens, and nothing is sent when it is null.
        if (type == 1 && !"Favorite".equals(groupKey)) {
            if (isExpanded) {
                holder.groupImage.setImageDrawable(ThemeManager.getInstance()
                        .getTintedDrawable(group.getIconRes(), 2131100486));
            } else {
                holder.groupImage.setImageDrawable(ThemeManager.getInstance()
                        .getTintedDrawable(group.getIconRes(), 2131100487));
            }
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.arrowIcon.setImageResource(2131232165);

            if (isExpanded) {
                holder.arrowIcon.setRotation(180);
            } else {
                holder.arrowIcon.setRotation(0);
            }

            convertedView.setOnClickListener(v -> {
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 103;
                    msg.arg1 = groupPosition;
                    msg.arg2 = 1;
                    handler.sendMessage(msg);
                }
            });
        } else {
            // Other groups toggle on a row click. The Vip icon is shown untinted, and INVISIBLE,
            // unlike GONE, keeps the arrow's space.
            if ("Vip".equals(groupKey)) {
                holder.groupImage.setImageResource(group.getIconRes());
            } else {
                holder.groupImage.setImageDrawable(ThemeManager.getInstance()
                        .getTintedDrawable(group.getIconRes(), 2131100487));
            }
            holder.arrowIcon.setVisibility(View.INVISIBLE);
            convertedView.setOnClickListener(v -> toggleGroupSelection(group));
        }
        // The selector always toggles the group, including expandable groups where the row click
        // does not. For the Test group it is invisible and so cannot be tapped.
        holder.selectorIcon.setOnClickListener(v -> toggleGroupSelection(group));
        if ("Test".equals(groupKey)) {
            holder.selectorIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.selectorIcon.setVisibility(View.VISIBLE);
        }
        holder.selectorIcon.setSelected(group.isChecked());

        // Only the last group gets 10dp of bottom padding; the others are reset to 0 because a
        // recycled view may have been the last row before.
        int padding = groupPosition == (getGroupCount() - 1) ? ScreenUtils.dpToPx(10f) : 0;
        convertedView.setPadding(0, 0, 0, padding);

        return convertedView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns null for any out-of-range or missing position and swallows any exception, such as a
     * null entry list; getChildView returns early on that null.
     */
    public MenuEntry getChild(int groupPosition, int childPosition) {
        try {
            if (groups != null && groupPosition < groups.size()
                    && groupPosition >= 0 && groups.get(groupPosition) != null) {
                List<MenuEntry> list = groups.get(groupPosition).getChildren();
                if (childPosition < list.size() && childPosition >= 0) {
                    return list.get(childPosition);
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Selector with the two theme colours for the normal and pressed states, used only for custom
     * themes.
     */
    private Drawable createSelectedBackground() {
        Drawable normal = new ColorDrawable(ThemeManager.getInstance().getColor(2131100273));
        Drawable pressed = new ColorDrawable(ThemeManager.getInstance().getColor(2131100274));
        return ThemeManager.getInstance().createSelector(normal, pressed);
    }

    /**
     * Rebuilds the manager's data before reading, so the items and the index map come from the
     * same rebuild.
     */
    private void loadData() {
        LeftNaviManager.getInstance().rebuild(true);
        groups = LeftNaviManager.getInstance().getItems(true);
        groupIndexMap = LeftNaviManager.getInstance().getIndexMap(true);
    }

    private int indexOfGroup(String groupKey) {
        if (groupIndexMap != null && groupIndexMap.containsKey(groupKey)) {
            return groupIndexMap.get(groupKey);
        }
        return -1;
    }

    /**
     * A new list holding the same NavGroup objects, so callers can reorder it without affecting
     * the adapter, but flag changes on its groups are shared.
     */
    public List<NavGroup> getGroupsCopy() {
        return new ArrayList<>(groups);
    }

    /**
     * Counts hidden entries per section. Favorite reports 1 when its group is unchecked, and the
     * other four keys count entries whose visible flag is false. Example: LocalSdcard with entries
     * visible, hidden, hidden gives local = 2. Keys not listed are ignored, and any exception,
     * including a null key in the string switch, drops the whole event silently.
     */
    public void reportNavStats() {
        JSONObject object = new JSONObject();
        try {
            int collect = 0;
            int local = 0;
            int library = 0;
            int network = 0;
            int tool = 0;
            for (NavGroup item : groups) {
                String key = item.getKey();
                List<MenuEntry> children = item.getChildren();
                switch (key) {
                    case "Favorite":
                        collect = item.isChecked() ? 0 : 1;
                        break;
                    case "LocalSdcard":
                        for (MenuEntry child : children) {
                            if (!child.isVisible()) {
                                local++;
                            }
                        }
                        break;
                    case "Library":
                        for (MenuEntry child : children) {
                            if (!child.isVisible()) {
                                library++;
                            }
                        }
                        break;
                    case "Device":
                        for (MenuEntry child : children) {
                            if (!child.isVisible()) {
                                network++;
                            }
                        }
                        break;
                    case "Toolkit":
                        for (MenuEntry child : children) {
                            if (!child.isVisible()) {
                                tool++;
                            }
                        }
                        break;
                }
            }
            object.put("page", "nav_manage");
            object.put("event", "save");
            object.put("collect", collect);
            object.put("local", local);
            object.put("library", library);
            object.put("network", network);
            object.put("tool", tool);
            StatisticsManager.getInstance().logRawEvent("other", object);
        } catch (Exception ignored) {
        }
    }

    public void setChangeListener(NaviStateListener changeListener) {
        this.changeListener = changeListener;
    }

    private class GroupViewHolder {
        ImageView groupImage;
        TextView titleView;
        ImageView arrowIcon;
        ImageView selectorIcon;
    }

    private class ChildViewHolder {
        CheckBox checkBox;
        TextView titleView;
        ImageView iconView;
    }
}
