/*
 * Base dialog that shows a grid of image albums. The constructor inflates the subclass layout and
 * finds the grid container, up button and title. It then builds the grid and posts a call that
 * opens the bucket list from the grid view's message queue. Tapping a directory opens it and
 * retitles the header, and path changes show or hide the up button by whether the current grid is
 * at its root. Subclasses supply the layout id and, through getGrid, choose which grid the shared
 * listeners act on.
 */
package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.android.view.ImageFileGridViewWrapper;
import com.pelvorix.fs.FileObject;

import java.util.List;

public abstract class GalleryDialog extends AppDialog {
	protected Activity activity;
	protected View container;
	protected View upButton;
	protected OnSelectListener listener;
	protected ImageFileGridViewWrapper gridWrapper;
	protected TextView titleView;

	/**
	 * At the root the up button is hidden and going up is disabled, elsewhere both are restored;
	 * when the layout has no up button nothing happens.
	 */
	protected FileGridViewWrapper.PathChangeListener selectionListener = new FileGridViewWrapper.PathChangeListener() {

		@Override
		public void onPathChanged(String path, boolean needSave,
				boolean canExitSelect) {
			if (upButton != null) {
				if (getGrid().isAtRoot()) {
					// 隐藏upButton
					upButton.setVisibility(View.GONE);
					getGrid().setUpEnabled(false);
				} else {
					upButton.setVisibility(View.VISIBLE);
					getGrid().setUpEnabled(true);
				}
			}
		}

		@Override
		public void onPathChangedSimple(String path, boolean isNormalMode) {
			// The simple form reuses the full handler; the mode flag arrives as needSave, which
			// the handler does not read.
			onPathChanged(path, isNormalMode, true);
		}
	};

	public GalleryDialog(Activity activity, GalleryDialog.OnSelectListener listener) {
		super(activity);
		// The listener is set on super so that any dismissal destroys the grid.
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			   gridWrapper.destroy();
			}
		});
		this.activity = activity;
		this.listener = listener;
		
		// The order matters: initGrid adds the grid to container and uses upButton and titleView,
		// and all of these are set by initViews.
		initViews(activity);
		initGrid();
	}
	
	protected void initGrid() {
		// The null check keeps the grid from being built a second time.
		if (gridWrapper == null) {
			gridWrapper = new ImageFileGridViewWrapper(activity, null, null, true) {
				
				@Override
				protected int getItemLayoutId() {
					return 2131493297;
				}
				
				@Override
				protected int getSubItemLayoutId() {
					return 2131493298;
				}
				
				@Override
				public void updateSpanCount(int gridType) {
					this.gridType = gridType;
					// Whatever grid type is passed, the grid keeps two columns; the type is only
					// stored.
					layoutManager.setSpanCount(2);
				}
			};
			
			gridWrapper.setTitleColor(ThemeManager.getInstance().getColor(2131100412));
			gridWrapper.updateSpanCount(11);
			gridWrapper.setItemClickListener(new FeaturedGridViewWrapper.ItemClickListener() {
				
				@Override
				public void onItemClick(RecyclerView parent, View view, int position) {
					FileObject selected = getGrid().getItem(position);
					if (selected.getFileType().isDirectory()) {
						gridWrapper.openItem(selected);
						if (titleView != null) {
							// With an item count the title shows the name and the count and is
							// trimmed in the middle; without one it shows just the name, trimmed
							// at the end.
							Object itemCount = selected.getExtra("item_count");
							if (itemCount != null) {
								titleView.setText(gridWrapper.getTitleWithCount(selected.getName(), itemCount));
								titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
							} else {
								titleView.setText(selected.getName());
								titleView.setEllipsize(TextUtils.TruncateAt.END);
							}
						}
					}
				}
			});
			((ViewGroup)container).addView(gridWrapper.getView());
			gridWrapper.setPathChangeListener(selectionListener);
			gridWrapper.getView().post(new Runnable() {
				
				@Override
				public void run() {
					gridWrapper.openPath("gallery://local/buckets/");
				}
			});
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (gridWrapper != null) {
			gridWrapper.destroy();
		}
	}

	protected void initViews(Context context) {
		View content = ThemedLayoutInflater.from(context).inflate(getLayoutId(), null);
		content.setMinimumWidth(1000);
		setContentView(content);
		container = (ViewGroup)findViewById(R.id.grid_view);
		upButton = (ViewGroup)findViewById(R.id.parent_button);
		if(upButton != null){
			
			upButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getGrid().goUp();
				}
			});
			// The title is only looked up when the up button exists, so without it a folder tap
			// never changes a title.
			titleView = (TextView)findViewById(R.id.path_title);
		}
	}
	
	protected abstract int getLayoutId();

	public void refreshGrid(boolean onlyNew) {
		gridWrapper.updateSpanCount(gridWrapper.getGridType());
		gridWrapper.refreshView(false);
	}

	protected abstract ImageFileGridViewWrapper getGrid();

	public interface OnSelectListener {
		public void onFilesSelected(List<FileObject> files);
	}
}
