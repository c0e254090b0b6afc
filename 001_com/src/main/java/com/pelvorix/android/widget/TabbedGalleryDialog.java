/*
 * Adds an optional second grid on the other screen of a two-screen switcher, with tabs and a
 * scroll indicator to move between the screens. initViews runs from the base constructor and wires
 * the switcher and tabs before this constructor's body runs; the body then either builds the
 * featured grid or removes its screen. getGrid returns the grid of the screen in view, so the
 * shared tap and path listeners act on whichever grid is showing. Tapping anything but a directory
 * hands it to the listener and closes the dialog.
 */
package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.ui.navigation.TabIndicatorView;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.android.view.ImageFileGridViewWrapper;
import com.pelvorix.fs.FileObject;

import app.core.LoginManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TabbedGalleryDialog extends GalleryDialog {
	
	private ImageFileGridViewWrapper imageGrid;
	private View container2;
	private RealViewSwitcher viewSwitcher;
	private TabIndicatorView tabIndicator;
	View leftTab;
	View rightTab;
	/**
	 * When this is false the second grid is never built and imageGrid stays null.
	 */
	private boolean featured = true;
	/**
	 * Callers set this so that the next show reloads the grids once.
	 */
	protected boolean pendingRefresh;
	private View featuredView;

	public TabbedGalleryDialog(Activity activity, GalleryDialog.OnSelectListener listener, boolean featured) {
		super(activity, listener);
		new LinkedList<>();
		this.featured = featured;
		// The view is looked up here because the base constructor has already inflated the
		// content.
		featuredView = findViewById(R.id.featured_view);
		featuredView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(2131231270));
		if (featured) {
			initFeaturedGrid();
		}else{
			featuredView.setVisibility(View.GONE);
			// Without the featured grid, its screen at index 1 is dropped from the switcher.
			viewSwitcher.removeViewAt(1);
		}
		
		// This replaces the base tap handler, which only opened folders, with one that also picks
		// pictures.
		gridWrapper.setItemClickListener(itemClickListener);
		View nofification = gridWrapper.getNotificationView();
		if(nofification != null){
			nofification.setVisibility(View.GONE);
		}
		setSingleButton(getString(2131821184), null);
	}
	
	private void initFeaturedGrid() {
		if (imageGrid == null) {
			imageGrid = new ImageFileGridViewWrapper(activity, null, null, true) {
				
				@Override
				protected int getItemLayoutId() {
					return 2131493297;
				}
				
				@Override
				protected int getSubItemLayoutId() {
					return 2131493298;
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void setItems(List items) {
					List<FileObject> filterItems = new ArrayList<FileObject>();
					for (Object info : items) {
						FileObject fileInfo = (FileObject) info;
						// Items whose path is both special and hidden are dropped, and so are
						// restricted items while no user is logged in.
						if (PathUtils2.isSpecialPath(fileInfo.getPath()) && PathUtils2.isHiddenPath(fileInfo.getPath())) {
							filterItems.add(fileInfo);
						} else if (PathUtils2.isRestrictedPath(fileInfo.getPath()) && !LoginManager.getInstance().isLoggedIn()) {
							filterItems.add(fileInfo);
						}
					}
					// removeAll edits the given list in place before the list goes to the adapter.
					items.removeAll(filterItems);
					if (dragController != null) {
						adapter.setDragController(dragController);
					}
					adapter.setItems(items);
				}
				
				@Override
				public void updateSpanCount(int gridType) {
					this.gridType = gridType;
					layoutManager.setSpanCount(2);
				}
			};
			((ViewGroup)container2).addView(imageGrid.getView());
			imageGrid.setTitleColor(ThemeManager.getInstance().getColor(2131100412));
			imageGrid.updateSpanCount(11);
			imageGrid.setItemClickListener(itemClickListener);
			imageGrid.setPathChangeListener(selectionListener);
			imageGrid.getView().post(new Runnable() {

				@Override
				public void run() {
					// The second grid starts at its own root, posted the same way as the base
					// grid's first open.
					imageGrid.openPath("SP://");
				}
			});
			View nofification = imageGrid.getNotificationView();
			if(nofification != null){
				nofification.setVisibility(View.GONE);
			}
			
		}
	}

	private void setupLeftTab() {
		leftTab = findViewById(R.id.gallery_tab);
		// Each tab scrolls only when the other screen is showing, so tapping the current tab does
		// nothing.
		leftTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (viewSwitcher.getCurrentScreen() == 1) {
					viewSwitcher.smoothScrollToScreen(0);
				}
			}
		});
	}

	private void setupRightTab() {
		rightTab = findViewById(R.id.featured_tab);
		rightTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (viewSwitcher.getCurrentScreen() == 0) {
					viewSwitcher.smoothScrollToScreen(1);
				}
			}
		});
	}
	
	@Override
	protected ImageFileGridViewWrapper getGrid() {
		// Screen 0 holds the base grid; any other screen means the featured grid.
		if(viewSwitcher.getCurrentScreen() == 0){
			return gridWrapper;
		}
		return imageGrid;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (imageGrid != null) {
			imageGrid.destroy();
		}
	}
	
	@Override
	protected void initViews(Context context) {
		// This runs from the base constructor, before this class's field initializers run. The
		// fields assigned here have no initializers, so their values survive to the constructor
		// body.
		super.initViews(context);
		container2 = (ViewGroup)findViewById(R.id.grid_view2);
		viewSwitcher = (RealViewSwitcher)findViewById(R.id.image_view_switcher);
		viewSwitcher.setLoopEnabled(false);
		tabIndicator = (TabIndicatorView)findViewById(R.id.indicator);
		viewSwitcher.setOnScreenSwitchListener(new RealViewSwitcher.OnScreenSwitchListener() {
			@Override
			public void onScrollStarted(int screen) {
			}
			
			@Override
			public void onScreenSwitching(int screen) {
			}
			
			@Override
			public void onScreenSwitched(int screen) {
			}
			
			@Override
			public void onScreenSettled(int screen) {
			}
			
			@Override
			public void onScroll(int screen, float scrollOffset) {
				// Only scroll progress is forwarded, so the indicator follows the swipe between
				// tabs.
				tabIndicator.setScrollOffset(screen, scrollOffset);
			}
		});
		setupLeftTab();
		setupRightTab();
		tabIndicator.setScrollOffset(0, 0);
	}
	
	@Override
	public void refreshGrid(boolean onlyNew) {
		super.refreshGrid(onlyNew);
		// The flag guards imageGrid, which exists only when featured is true.
		if (featured) {
			imageGrid.updateSpanCount(11);
			imageGrid.refreshView(false);
		}
	}
	
	private FeaturedGridViewWrapper.ItemClickListener itemClickListener = new FeaturedGridViewWrapper.ItemClickListener() {

		@Override
		public void onItemClick(RecyclerView parent, View view, int position) {
			// an album opens, as in the plain gallery dialog; a picture is the one picked
			FileObject selected = getGrid().getItem(position);
			if (selected.getFileType().isDirectory()) {
				getGrid().openItem(selected);
				return;
			}
			List<FileObject> files = new ArrayList<FileObject>();
			files.add(selected);
			// The tapped file is wrapped in a one-item list because the listener takes a list.
			listener.onFilesSelected(files);
			dismiss();
		}
	};
	
	public boolean isFeatured() {
		return featured;
	}

	public void setPendingRefresh(boolean pendingRefresh) {
		this.pendingRefresh = pendingRefresh;
	}

	@Override
	public void show() {
		super.show();
		// The reload waits until the dialog is shown, and clearing the flag keeps later shows from
		// reloading again.
		if(pendingRefresh) {
			gridWrapper.refresh();
			if (featured) {
				imageGrid.refresh();
			}
			pendingRefresh = false;
		}
	}
	
	@Override
	protected int getLayoutId() {
		return 2131493337;
	}
}
