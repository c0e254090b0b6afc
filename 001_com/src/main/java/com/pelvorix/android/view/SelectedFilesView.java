/*
 * Shows a set of picked files as thumbnail rows and hands them to a ListOwner through handleFiles,
 * removing itself from the owner unless keepSource is set. The constructor copies the files into
 * its own list and fixes manyItems, then builds the adapter and the buttons. The adapter's
 * onChanged callback rebuilds the rows. The context must be a FileExplorerActivity, whose
 * canOperate gates thumbnail taps and confirm.
 */
package com.pelvorix.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileObject;

import app.core.DensityUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SelectedFilesView extends BaseViewController {

	// required params
	private ListOwner listener2;
	/**
	 * Holds its own copy of the given files, so later changes to the caller's list do not reach
	 * this view; getItems returns this list itself.
	 */
	private List<FileObject> items = new LinkedList<FileObject>();

	private FileThumbAdapter adapter;
	private boolean manyItems;
	private boolean keepSource;

	private LinearLayout containerLayout;
	private LinearLayout rowLayout;
	private TextView confirmButton;
	private TextView clearButton;

	public SelectedFilesView(ListOwner listener, List<FileObject> items,
							 boolean keepSource) {
		super(listener.getActivity());

		// Fixed at construction: 7 files give false and 8 or more give true, which changes what a
		// thumbnail tap sends.
		if (items.size() < 8) {
			manyItems = false;
		} else {
			manyItems = true;
		}

		this.items.addAll(items);
		listener2 = listener;
		this.keepSource = keepSource;
		initViews();
	}

	private void setupAdapter() {
		if (adapter == null) {

			adapter = new FileThumbAdapter(context, items);
			adapter.setCallback(new FileThumbAdapter.Callback() {
				@Override
				public void onChanged() {
					rebuildRows();
				}

				@Override
				public void onItemClick(int position) {
					FileExplorerActivity mainActivity = (FileExplorerActivity) context;
					if (!mainActivity.canOperate()) {
						mainActivity.showToast(R.string.wait_for_finish);
						return;
					}

					// With many files, a tap sends the whole list whichever thumbnail was hit.
					// With few, only the tapped file is sent, and without keepSource it is first
					// removed here and from the activity's selection, the view closing once its
					// list is empty.
					if (manyItems) {
						if (!keepSource) {
							listener2.removeView(SelectedFilesView.this);
						}
						processItems(items);
					} else {
						try {
							FileObject f = items.get(position);
							if (!keepSource) {
								items.remove(f);
								mainActivity.selectedFiles.remove(f);
								if (items.size() == 0) {
									listener2.removeView(SelectedFilesView.this);
								} else {
									adapter.notifyDataSetChanged();
								}
							}

							List<FileObject> list = new ArrayList<>(1);
							list.add(f);

							processItems(list);
						} catch (IndexOutOfBoundsException ex) {
						}
					}
				}
			});

		}
		adapter.setManyItems(manyItems);
		adapter.notifyDataSetChanged();
	}

	private void bindButtons() {
		confirmButton = (TextView) findView(R.id.confirm_button);
		clearButton = (TextView) findView(R.id.clear_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					FileExplorerActivity mainActivity = (FileExplorerActivity) context;
					if (!mainActivity.canOperate()) {
						mainActivity.showToast(R.string.wait_for_finish);
						return;
					}

					confirm();
					mainActivity.finishSelection();
				} catch (IndexOutOfBoundsException ex) {
				}
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Clearing drops the files without sending them anywhere.
					items.clear();
					listener2.removeView(SelectedFilesView.this);
				} catch (IndexOutOfBoundsException ex) {
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_terminal;
	}

	private void initViews() {
		containerLayout = (LinearLayout) findView(R.id.container_layout);
		setupAdapter();
		bindButtons();
	}

	private void processItems(final List<FileObject> items) {
		// send event
		listener2.handleFiles(items, keepSource);
	}

	public List<FileObject> getItems() {
		return items;
	}

	public boolean isKeepSource() {
		return keepSource;
	}

	protected void rebuildRows() {
		containerLayout.removeAllViews();
		// add rows of four items each
		int padding = DensityUtils.dpToPx(getContext(), 15.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (i % 4 == 0) {
				rowLayout = new LinearLayout(context);
				rowLayout.setPadding(0, padding, 0, 0);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				containerLayout.addView(rowLayout);
			}
			View view = adapter.getView(i, null, null);
			rowLayout.addView(view, params);
		}
	}

	public void confirm() {
		processItems(items);
		// Files are sent before the view is removed; with keepSource the view stays and keeps its
		// list.
		if (!keepSource) {
			listener2.removeView(SelectedFilesView.this);
		}
	}

	public void setListener(ListOwner listener) {
		listener2 = listener;
	}

	@Override
	public boolean equals(Object o) {
		// Order does not matter here, only equal size and other holding all of this view's files;
		// hashCode sums the item hashes, so reordered lists agree.
		if (!(o instanceof SelectedFilesView)) {
			return false;
		}
		SelectedFilesView other = (SelectedFilesView) o;
		return other.items.size() == items.size()
				&& other.items.containsAll(items);
	}

	@Override
	public int hashCode() {
		int hash = 0;
		// just return the sum of the items' hash
		for (Object item : items) {
			hash += item == null ? 0 : item.hashCode();
		}
		return hash;
	}
}
