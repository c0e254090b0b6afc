/*
 * Abstract base for navigation menu entries, holding an icon, a title and a key, plus a visibility
 * flag that is recomputed from premium state and a saved child-state JSON object. Subclasses
 * supply onClick and may override the hook methods, whose defaults do nothing or return fixed
 * values.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.Checkable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.leftnavigation.LeftNaviManager;
import com.pelvorix.android.ui.theme.ThemeManager;

import org.json.JSONObject;

public abstract class MenuEntry {
	protected Drawable icon;
	protected String title;
	protected String key;
	private boolean visible = false;

	public void onRefresh(Handler h, int type, int index){};

	/**
	 * Returns the drawable as loaded unless the current theme is custom; in that case it is tinted
	 * with the theme's secondary color.
	 */
	public static Drawable loadTintedIcon(@DrawableRes int id) {
		Drawable drawable = FexApplication.getInstance().getResources().getDrawable(id);
		if (!ThemeManager.getInstance().isCurrentThemeCustom()) {
			return drawable;
		}
		if (drawable != null) {
			drawable = DensityUtils.tintDrawable(drawable, ThemeManager.getInstance().getSecondaryColor());
		}
		return drawable;
	}

	/**
	 * With the feature disabled the entry is always visible. Otherwise a missing state object
	 * means visible, and the entry is hidden only if its key is present. Example: a state of
	 * {"x":...} hides the entry whose key is "x".
	 */
	public boolean refreshVisibility(){
		if(!PremiumManager.getInstance().isFeatureEnabled()){
			visible = true;
			return  true;
		}
		JSONObject object = LeftNaviManager.getInstance().getChildState();
		if(object == null)
			visible = true;
		else
			visible = !object.has(key);
		return visible;
	}

	public boolean isActive(){return true;}

	public Drawable getIcon() {
		return icon;
	}

	public abstract void onClick();
	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** The path the entry opens, or null for an entry that acts by itself (onClick). */
	public String getPath() {
		return null;
	}

	public boolean isPinned(){
		return false;
	}

	public void applyCheckState(Checkable checkable, boolean checked){}

	public boolean isChecked() { return true;}

	public MenuEntry() {
	}
	public MenuEntry(@Nullable Drawable icon, String title, @NonNull String key) {
		this.icon = icon;
		this.title = title;
		this.key = key;
	}
}
