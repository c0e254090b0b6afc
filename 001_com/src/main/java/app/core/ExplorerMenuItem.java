/*
 * Implements Android's MenuItem for a custom action menu: each item stores its title, icons,
 * colors, enabled and visible flags and listeners. Once a view is handed over through attachView,
 * the enabled, icon, title, color and visibility setters also update that view's text view
 * (R.id.action_menu_item_text). Before that, they only store state, and attachView itself applies
 * only visibility. performClick runs the click listener only after a storage-permission check,
 * while performAction calls the separate ActionListener with no check. An optional MenuCallback
 * answers the enabled, visible and selection queries, and the standard MenuItem setters delegate
 * to fluent setters that return ExplorerMenuItem.
 */
package app.core;

import com.pelvorix.fs.FileObject;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.ESPermissionHelper;
import com.zenberix.runtime.PermissionUtils;

public class ExplorerMenuItem implements MenuItem {
    /**
     * Called only from performAction; it is independent of the MenuItem click listener that
     * performClick uses.
     */
    private ActionListener actionListener;
    private int itemId;
    /**
     * Set by two of the three constructors; getGroupKey returns it, while the MenuItem getGroupId
     * always returns 0.
     */
    private int groupKey;
    /**
     * Optional. When null, isCallbackEnabled and isCallbackVisible return false but allowSelection
     * returns true.
     */
    private MenuCallback callback;

    private CharSequence title;
    private Intent intent;
    /**
     * The resource id and iconDrawable are only stored for getters; only the icon field is
     * mutated, dimmed and drawn into the view.
     */
    private int iconRes;
    private Drawable icon;
    private Drawable iconDrawable;
    private boolean checkable;
    private boolean visible = true;
    /**
     * Defaults to true, so performClick checks storage permission unless
     * setPermissionRequired(false) is called.
     */
    private boolean permissionRequired = true;

    /**
     * Applied to the text while the item is enabled; disabled items are drawn in Color.GRAY
     * instead. A value of -1 makes setTextColor and setTitleText leave the view's color unchanged.
     */
    private int textColor = Color.rgb(232, 232, 232);
    private int padding = 0;
    private MenuItem.OnMenuItemClickListener clickListener;
    private boolean enabled = true;
    private int sortOrder;
    /**
     * Null until attachView, so every setter that touches it checks for null or catches the
     * exception.
     */
    private View view;

    /**
     * The sort order is returned by getSortKey; the MenuItem getOrder still returns 0.
     */
    public ExplorerMenuItem(int groupKey, int sortOrder) {
        this.groupKey = groupKey;
        this.sortOrder = sortOrder;
    }

    /**
     * Alpha 0xFF is fully opaque and 0x78 (120 of 255, about 47%) dims a disabled icon. Both
     * getIcon and setEnabledState call this, so the drawn icon follows the current enabled flag.
     */
    private void updateIconAlpha() {
        if (icon == null) {
            return;
        }

        if (isEnabled()) {
            icon.setAlpha(0xFF);
        } else {
            icon.setAlpha(0x78);
        }
    }

    private boolean isPermissionRequired() {
        return permissionRequired;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public interface MenuCallback {
        boolean isItemEnabled();

        boolean isItemVisible();

        boolean allowSelection(FileObject target);
    }

    public interface ActionListener {
        void onAction(ExplorerMenuItem item);
    }

    public ExplorerMenuItem(int groupKey, String title) {
        this.groupKey = groupKey;
        this.title = title;
    }

    /**
     * mutate() gives this item its own drawable state, so the alpha changes made here do not
     * affect other drawables loaded from the same resource.
     */
    public ExplorerMenuItem(Drawable icon, String title) {
        this.icon = icon;
        if (icon != null) {
            icon.mutate();
        }
        this.title = title;
    }

    public Drawable getIcon() {
        updateIconAlpha();
        return icon;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    public int getGroupKey() {
        return groupKey;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public MenuItem.OnMenuItemClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Stores the flag, and if a view is attached, enables or disables it, sets the text to
     * textColor or gray, and redims the icon. Any exception, such as a view without the text id,
     * is ignored, and the stored flag still holds.
     */
    public ExplorerMenuItem setEnabledState(boolean enabled) {
        this.enabled = enabled;

        if (view != null) {
            try {
                view.setEnabled(enabled);
                if (enabled) {
                    ((TextView)view.findViewById(R.id.action_menu_item_text)).setTextColor(textColor);
                } else {
                    ((TextView)view.findViewById(R.id.action_menu_item_text)).setTextColor(Color.GRAY);
                }
                updateIconAlpha();
            } catch (Exception e) {
            }
        }

        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public int getPadding() {
        return padding;
    }

    public ExplorerMenuItem setCallback(MenuCallback callback) {
        this.callback = callback;
        return this;
    }

    /** False for an entry that only shows a label; a menu shows it disabled. */
    public boolean isActionable() {
        return true;
    }

    public int getSortKey() {
        return sortOrder;
    }

    public ExplorerMenuItem setIconResId(int resId) {
        throw new IllegalArgumentException("Method is abandoned ! ");
    }

    public ExplorerMenuItem setIconRes(@DrawableRes int resId) {
        this.iconRes = resId;
        return this;
    }

    public ExplorerMenuItem setIconDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
        return this;
    }

    public ExplorerMenuItem setCheckableState(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    /**
     * Mutates and stores the icon, then places it above the text when menu titles are shown and to
     * its left otherwise. setCompoundDrawables uses the drawable's existing bounds, so they must
     * be set before the call. Errors are printed and the stored icon is kept.
     */
    public ExplorerMenuItem applyIcon(Drawable icon) {
        this.icon = icon;
        if (icon != null) {
            icon.mutate();
        }

        if (view != null) {
            try {
                TextView textView = (TextView)view.findViewById(R.id.action_menu_item_text);
                textView.setCompoundDrawablePadding(0);
                if (AppSettings.getInstance().isMenuTitleShown()) {
                    textView.setCompoundDrawables(null, icon, null, null);
                } else {
                    textView.setCompoundDrawables(icon, null, null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return this;
    }

    /**
     * The color is stored even when applying it fails, including when no view is attached.
     * setEnabledState(true) or setTitleText applies it later.
     */
    public ExplorerMenuItem setTextColor(int color) {
        this.textColor = color;

        try {
            TextView textView = (TextView)view.findViewById(R.id.action_menu_item_text);
            if (textColor != -1) {
                textView.setTextColor(textColor);
            }
        } catch (Exception e) {
        }

        return this;
    }

    public ExplorerMenuItem setIntentValue(Intent intent) {
        this.intent = intent;
        return this;
    }

    public ExplorerMenuItem setClickListener(MenuItem.OnMenuItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public void setHiddenFlag(boolean hidden) {
    }

    public ExplorerMenuItem setTitleResId(int resId) {
        throw new IllegalArgumentException("Method is abandoned ! ");
    }

    /**
     * The full title is always stored, but the view shows an empty string when AppSettings hides
     * menu titles. The stored text color is reapplied unless it is -1.
     */
    public ExplorerMenuItem setTitleText(CharSequence title) {
        this.title = title;

        if (view != null) {
            try {
                boolean showTitle = AppSettings.getInstance().isMenuTitleShown();
                TextView textView = (TextView)view.findViewById(R.id.action_menu_item_text);
                textView.setText(showTitle ? this.title : "");
                if (textColor != -1) {
                    textView.setTextColor(textColor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this;
    }

    public boolean isCallbackEnabled() {
        return callback != null ? callback.isItemEnabled() : false;
    }

    public boolean isCallbackVisible() {
        return callback != null ? callback.isItemVisible() : false;
    }

    /**
     * With no callback every target is accepted; otherwise the callback decides for the given
     * file.
     */
    public boolean allowSelection(FileObject info) {
        return callback == null ? true : callback.allowSelection(info);
    }

    public interface MenuTag {
    }

    public static class DefaultMenuTag implements MenuTag {
    }

    /**
     * One shared tag instance for callers that need a non-null MenuTag.
     */
    public static final MenuTag DEFAULT_TAG = new DefaultMenuTag();

    public void performClick() {
        // Without the runtime permission, ask for it instead of running the click listener
        if (isPermissionRequired() && !PermissionUtils.hasStoragePermissions(FexApplication.getInstance())) {
            // The permission dialog appears only when the main explorer activity exists and is the
            // top activity. Otherwise the click does nothing and the listener is not run.
            FileExplorerActivity mainActivity = FileExplorerActivity.getInstance();
            if (mainActivity != null) {
                if ((ESActivity.getTopActivity() instanceof FileExplorerActivity)) {
                    ESPermissionHelper.showPermissionDialogIfNeeded(mainActivity);
                }
            }
        } else {
            if (clickListener != null) {
                clickListener.onMenuItemClick(this);
            }
        }
    }

    /**
     * Runs the ActionListener, if any, with no permission or enabled check.
     */
    public void performAction() {
        if (actionListener != null) {
            actionListener.onAction(this);
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Only visibility is pushed to the new view, using INVISIBLE, which keeps its layout space.
     * setVisibilityFlag uses GONE instead. Enabled state, title and icon reach the view only
     * through later setter calls.
     */
    public void attachView(View view) {
        this.view = view;
        if (this.view != null) {
            this.view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public ExplorerMenuItem setPermissionRequired(boolean p) {
        this.permissionRequired = p;
        return this;
    }

    public ExplorerMenuItem setTitleCondensed(CharSequence title) {
        return null;
    }

    /**
     * The remaining MenuItem members return fixed values (false, null, 0 or this) and keep no
     * state for action views, shortcuts, submenus or checked state.
     */
    @Override
    public boolean collapseActionView() {
        return false;
    }

    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    @TargetApi(14)
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Override
    public int getGroupId() {
        return 0;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    public CharSequence getTitleCondensed() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    @TargetApi(14)
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return null;
    }

    public ExplorerMenuItem setAlphabeticShortcutChar(char alphaChar) {
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        return null;
    }

    @Override
    public MenuItem setActionView(int resId) {
        return null;
    }

    public ExplorerMenuItem setCheckedState(boolean checked) {
        return this;
    }


    @Override
    @TargetApi(14)
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener onActionExpandListener) {
        return null;
    }

    public ExplorerMenuItem setNumericShortcutChar(char numericChar) {
        return this;
    }

    public ExplorerMenuItem setShortcutPair(char numericChar, char alphaChar) {
        return this;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return null;
    }

    /**
     * Hiding through this setter uses GONE, so the view gives up its space in the layout.
     */
    public ExplorerMenuItem setVisibilityFlag(boolean visible) {
        this.visible = visible;
        if (view != null) {
            this.view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Each MenuItem setter below forwards to the matching fluent setter, so state changes go
     * through one path.
     */
    @Override
    public MenuItem setAlphabeticShortcut(char c) {
        return setAlphabeticShortcutChar(c);
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        return setCheckableState(checkable);
    }

    @Override
    public MenuItem setChecked(boolean b) {
        return setCheckedState(b);
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        return setEnabledState(enabled);
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        return setIconResId(iconRes);
    }

    @Override
    public MenuItem setIcon(Drawable drawable) {
        return applyIcon(drawable);
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        return setIntentValue(intent);
    }

    @Override
    public MenuItem setNumericShortcut(char c) {
        return setNumericShortcutChar(c);
    }

    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        return setClickListener(listener);
    }

    @Override
    public MenuItem setShortcut(char num, char alph) {
        return setShortcutPair(num, alph);
    }

    @Override
    public MenuItem setTitle(int titleRes) {
        return setTitleResId(titleRes);
    }

    @Override
    public MenuItem setTitle(CharSequence charSequence) {
        return setTitleText(charSequence);
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        return setVisibilityFlag(visible);
    }


}
