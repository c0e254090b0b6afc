/*
 * Action mode callback base that restyles the appcompat action mode bar and wraps its menu
 * presenter callback, reaching private fields by reflection. onCreateActionMode resets the styled
 * flag and, when the subclass opts in, adjusts the bar's right padding for the navigation bar; it
 * can also move the bar into a top-padded container. onPrepareActionMode posts the tinting and the
 * presenter hook, so they run once per mode after the prepare call returns. Caught reflection
 * exceptions are printed, and the rest of that step is skipped.
 */
package com.pelvorix.android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.FitWindowsFrameLayout;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.SystemBarHelper;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.ui.theme.ThemeManager;

import app.core.DensityUtils;

import java.lang.reflect.Field;

public abstract class ActionModeCallback implements ActionMode.Callback{
	
	/**
	 * Cleared in onCreateActionMode and set after the first posted pass, so each mode is styled at
	 * most once however often it is prepared.
	 */
	private boolean actionBarStyled = false;
	
	/**
	 * Bound to the looper of the thread that builds this callback.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Forwards presenter events to the callback it replaced, which may be null. Its type also
	 * marks a presenter as already wrapped.
	 */
	public static class MyCallback implements MenuPresenter.Callback {

		private MenuPresenter.Callback delegate;

		public MyCallback(MenuPresenter.Callback delegate, MenuPresenter presenter) {
			this.delegate = delegate;
		}

		@Override
		public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
			if (delegate != null) {
				delegate.onCloseMenu(menu, allMenusAreClosing);
			}
		}

		@Override
		public boolean onOpenSubMenu(MenuBuilder subMenu) {
			// The self check keeps a callback that delegates to itself from recursing.
			if (delegate != null && delegate != this) {
				return delegate.onOpenSubMenu(subMenu);
			}
			return false;
		}
	}
	
	// wraps the presenter callback of the action menu once
	private void wrapPresenterCallback(ActionMenuView menuView) {
		try {
			Field field = ActionMenuView.class.getDeclaredField("mPresenter");
			field.setAccessible(true);
			// A null menu view or presenter throws NullPointerException here or just below, and
			// that exception is caught.
			BaseMenuPresenter presenter = (BaseMenuPresenter) field.get(menuView);
			MenuPresenter.Callback backUp = presenter.getCallback();
			// Keeps repeated hooks from nesting one wrapper inside another.
			if (!(backUp instanceof MyCallback)) {
				presenter.setCallback(new MyCallback(backUp, presenter));
			}
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	// applies theme colors to the action mode bar via reflection
	private void tintActionMode(ActionMode actionMode) {
		Class actionModeClass = actionMode.getClass();
		try {
			// The field is looked up on the runtime class of the mode, so a mode class that does
			// not declare mContextView gets no styling.
			Field contextViewField = actionModeClass.getDeclaredField("mContextView");
			contextViewField.setAccessible(true);
			ViewGroup v = (ViewGroup) contextViewField.get(actionMode);
			v.setBackgroundDrawable(FexApplication.getInstance().getAppTheme().getColorDrawable(R.color.action_bar_background));
			
			Class contextViewClass = v.getClass();
			Field clsField = contextViewClass.getDeclaredField("mClose");
			clsField.setAccessible(true);
			ImageView clsBtn = (ImageView) clsField.get(v);
			clsBtn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_up_normal));
			
			Field ttvField = contextViewClass.getDeclaredField("mTitleView");
			ttvField.setAccessible(true);
			TextView title = (TextView) ttvField.get(v);
			title.setTextColor(ThemeManager.getInstance().getColor(R.color.action_bar_title_color));
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	private void hookMenuPresenter(ActionMode actionMode) {
		Class actionModeClass = actionMode.getClass();
		try {
			Field contextViewField = actionModeClass.getDeclaredField("mContextView");
			contextViewField.setAccessible(true);
			ActionBarContextView v = (ActionBarContextView) contextViewField.get(actionMode);
			
			// mMenuView is declared on the superclass of ActionBarContextView, so the lookup goes
			// one level up.
			Field menuViewField = ActionBarContextView.class.getSuperclass().getDeclaredField("mMenuView");
			menuViewField.setAccessible(true);
			ActionMenuView menuView = (ActionMenuView) menuViewField.get(v);
			
			wrapPresenterCallback(menuView);
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
		actionBarStyled = false;
		if (!shouldHandleActionMode()) {
			return true;
		}
		// Precondition: when shouldHandleActionMode returns true, the mode must be a
		// StandaloneActionMode, or this cast throws.
		StandaloneActionMode standaloneActionMode = (StandaloneActionMode) mode;
		try {
			Field contextViewField = StandaloneActionMode.class.getDeclaredField("mContextView");
			contextViewField.setAccessible(true);
			View contextView = (View) contextViewField.get(standaloneActionMode);
			// In landscape, a positive navigation bar width becomes the right padding; in portrait
			// the right padding is set to zero.
			if (!ScreenUtils.isPortrait(getContext())) {
				SystemBarHelper systemBarHelper = new SystemBarHelper((Activity) getContext());
				int navHeight = systemBarHelper.getNavigationBarWidth();
				if (navHeight > 0) {
					contextView.setPadding(contextView.getPaddingLeft(), contextView.getPaddingTop(), navHeight, contextView.getPaddingBottom());
				}
			}else{
                contextView.setPadding(contextView.getPaddingLeft(), contextView.getPaddingTop(), 0, contextView.getPaddingBottom());
            }

			if (!useStatusBarPadding()) {
				return true;
			}
			ViewGroup container = (ViewGroup) contextView.getParent();

			// moves the context view into a padded container below the status bar
			if (container instanceof FitWindowsFrameLayout) {
				LinearLayout contexttainer = new LinearLayout(getContext());
				// The top padding is 17 dp converted to pixels; for example, 51 px at a density of
				// 3.
				contexttainer.setPadding(0, DensityUtils.dipToPx(getContext(), 20f - 3f), 0, 0);

				ViewGroup.LayoutParams layoutParams = contextView.getLayoutParams();
				// The view must leave its old parent before it can be added to the new container.
				container.removeView(contextView);
				contexttainer.addView(contextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				container.addView(contexttainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
		// The flag is checked inside the posted task, so later prepares post a task that does
		// nothing.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!actionBarStyled) {
					tintActionMode(mode);
					hookMenuPresenter(mode);
					actionBarStyled = true;
				}
			}
		});
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		
	}
	
	public abstract boolean shouldHandleActionMode();
	
	/**
	 * Must be an Activity when the mode is handled in landscape, since it is cast for
	 * SystemBarHelper.
	 */
	public abstract Context getContext();
	
	/**
	 * Opt-in for moving the bar below the status bar. By default, onCreateActionMode returns right
	 * after the padding change.
	 */
	public boolean useStatusBarPadding() {
		return false;
	}

}
