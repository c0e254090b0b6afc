/*
 * Binds the items of an ItemDataSource to RecyclerView rows. Rows can be reordered by dragging a
 * handle, tapped to focus, or multi-selected. A row whose item has no tag yet shows the file name
 * from its path and asks a MusicTagLoader for tags. When the tags load, the loader posts to the
 * handler, which refills the row's texts only if the row still shows the same item. Taps and
 * selection changes reach the owner as messages sent through that same handler. selectedPositions
 * exists only after the first setSelectionMode(true), and setItemTouchHelper must run before any
 * drag starts.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.R;

import app.core.FileItem3;
import app.core.ItemDataSource;
import app.core.MusicTagLoader;

import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils2;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DragListAdapter extends RecyclerView.Adapter<DragListAdapter.AudioViewHolder> {

	/**
	 * Holds the row's subviews, which onCreateViewHolder looks up once so binding does not search
	 * the layout again.
	 */
	public static class AudioViewHolder extends RecyclerView.ViewHolder {

		public AudioViewHolder(View itemView) {
			super(itemView);
		}

		TextView titleView;
		TextView subtitleView;
		TextView infoView;
		ProgressBar progressBar;
		CheckBox checkBox;
		ImageView selectIcon;
	}

	private Context context;
	ThemeManager themeManager;
	/**
	 * While true, a row tap toggles selection instead of sending the tap message, checkboxes
	 * replace the select icon, and drag touches are ignored.
	 */
	private boolean selectionMode = false;
	private Handler handler;
	/**
	 * Adapter positions, not items, in the order they were picked. The list is null until
	 * selection mode is first entered and is emptied on every mode change.
	 */
	private List<Integer> selectedPositions;
	private ItemDataSource dataSource;
	/**
	 * Set by setFocusedItem, with -1 meaning none. A tap message compares against it to flag a tap
	 * on the focused row.
	 */
	private int focusedPosition = -1;
	/**
	 * Compared by identity in onBindViewHolder, so a data source that hands out new item objects
	 * loses the highlight.
	 */
	private FileItem3 focusedItem = null;
	/**
	 * Read only for the focused row, where it decides whether the progress bar shows.
	 */
	private boolean showDragHandle = false;
	private ItemTouchHelper touchHelper;


	MusicTagLoader thumbnailLoader = null;

	public DragListAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		themeManager = ThemeManager.getInstance();
		initThumbnailLoader();
	}

	/**
	 * Starts from the artist, or an empty string when it is null. A resource string is appended
	 * only when the album is null.
	 */
	private String getItemSubtitle(FileItem3 item) {
		String subtitle = item.artist == null ? "" : item.artist;
		if (item.album == null) {
			subtitle += context.getString(2131820852);
		}
		return subtitle;
	}

	private void initThumbnailLoader() {
		thumbnailLoader = new MusicTagLoader() {

			@Override
			protected boolean onTagLoading(TagRequest request) {
				if (request.item == null) {
					return false;
				}
				return isRequestCurrent(request);
			}

			@Override
			protected boolean onTagLoaded(final TagRequest request) {
				// The check runs here before posting and again inside the posted task, because the
				// row can be rebound between the two.
				if (!onTagLoading(request)) {
					return false;
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isRequestCurrent(request)) {
							return;
						}
						// The holder sits on the row view under a keyed tag set in
						// onCreateViewHolder, apart from the plain tag that holds the bound item.
						AudioViewHolder holder = (AudioViewHolder) request.view.getTag(2131492994);

						// A null or empty title falls back to the file name from the path, the
						// same rule onBindViewHolder uses.
						holder.titleView.setText(request.item.title == null || "".equals(request.item.title) ? PathUtils2.getNameFromPath(request.item.path) : request.item.title);
						holder.subtitleView.setText(getItemSubtitle(request.item));
						holder.infoView.setText(request.item.getInfo());
					}
				});
				return true;
			}
		};
	}

	public void setItemTouchHelper(ItemTouchHelper helper) {
		touchHelper = helper;
	}


	/**
	 * Returns null instead of throwing when there is no data source or the position is outside
	 * 0..size-1.
	 */
	public Object getItem(int i) {
		if (dataSource == null || i < 0 || i >= dataSource.getItems().size()) {
			return null;
		}

		return dataSource.getItems().get(i);
	}

	public int getItemCount() {
		if (dataSource != null) {
			return dataSource.getItems().size();
		} else {
			return 0;
		}
	}

	/**
	 * Positions double as ids, so a row's id changes when it moves.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public ItemDataSource getDataSource() {
		return dataSource;
	}


	/**
	 * Returns the smallest and largest selected positions, or null when fewer than two are
	 * selected. Example: picks 7, 2, 5 give {2, 7}.
	 */
	protected int[] getSelectedRange() {
		if (selectedPositions.size() < 2) {
			return null;
		}

		int min = selectedPositions.get(0);
		int max = selectedPositions.get(0);
		for (Integer p : selectedPositions) {
			if (min > p) {
				min = p;
			} else if (max < p) {
				max = p;
			}
		}

		return new int[]{min, max};
	}

	public List<FileItem3> getSelectedItems() {
		List<FileItem3> selectedItems = new LinkedList<>();
		// Sorts the shared list in place, so items come back in list order and the pick order is
		// lost.
		Collections.sort(selectedPositions);
		for (int p : selectedPositions) {
			selectedItems.add((FileItem3) getItem(p));
		}
		return selectedItems;
	}

	public boolean isSelected(int position) {
		return selectedPositions.contains(position);
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	/**
	 * A request is stale once its isCurrent flag is cleared or the view's plain tag holds a
	 * different item. An untagged view counts as current.
	 */
	protected boolean isRequestCurrent(MusicTagLoader.TagRequest request) {
		if (!request.isCurrent) {
			return false;
		}
		if (request.view.getTag() != null) {
			final Object data = request.view.getTag();
			if (request.item != data)
				return false;
		}
		return true;
	}

	public void onBindViewHolder(final AudioViewHolder holder, final int position) {
		final FileItem3 item = (FileItem3) getItem(position);
		// Storing the bound item here lets isRequestCurrent tell later whether a tag result still
		// belongs to this row.
		holder.itemView.setTag(item);

		holder.itemView.setVisibility(View.VISIBLE);

		TextView numberText = holder.itemView.findViewById(2131298590);
		// Shows the item's own zero-based index plus one, not the adapter position.
		numberText.setText(String.valueOf(item.index + 1));

		if (item.hasTag()) {
			holder.titleView.setText(item.title == null || "".equals(item.title) ? PathUtils2.getNameFromPath(item.path) : item.title);
			holder.subtitleView.setText(getItemSubtitle(item));
			holder.infoView.setText(item.getInfo());
		} else {
			holder.titleView.setText(PathUtils2.getNameFromPath(item.path));
			holder.subtitleView.setText("");
			holder.infoView.setText("");

			// Tags are requested only for items that lack them. The loader callback fills in the
			// texts later.
			thumbnailLoader.requestTag(position, item, holder.itemView);
		}

		if (selectionMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.selectIcon.setVisibility(View.GONE);
			if (isSelected(position)) {
				holder.checkBox.setChecked(true);

			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.selectIcon.setVisibility(View.VISIBLE);
		}

		if (focusedItem == item) {
			holder.titleView.setTextColor(themeManager.getColor(2131100397));
			numberText.setTextColor(themeManager.getColor(2131100397));
			holder.subtitleView.setTextColor(themeManager.getColor(2131100398));
			holder.infoView.setTextColor(themeManager.getColor(2131100504));
			if (showDragHandle) {
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				holder.progressBar.setVisibility(View.GONE);
			}
		} else {
			holder.titleView.setTextColor(themeManager.getColor(2131100504));
			numberText.setTextColor(themeManager.getColor(2131100504));
			holder.subtitleView.setTextColor(themeManager.getColor(2131099871));
			holder.infoView.setTextColor(themeManager.getColor(2131100504));
			holder.progressBar.setVisibility(View.GONE);
		}

		holder.itemView.setFocusable(true);


		// Captures the bind-time position. In selection mode a tap toggles that position, reports
		// the change through the handler, and rebinds every row so the checkboxes refresh.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectionMode) {
					if (selectedPositions.contains(position)) {
						selectedPositions.remove((Integer) position);
					} else {
						selectedPositions.add(position);
					}
					handler.sendEmptyMessage(1200002);
					notifyDataSetChanged();
				} else {
					// Outside selection mode, arg1 carries the position and arg2 is 1 when it is
					// the focused position, else 0.
					Message message = handler.obtainMessage(1200003);
					message.arg1 = position;
					message.arg2 = focusedPosition == position ? 1 : 0;
					handler.sendMessage(message);
				}
			}
		});
		// A long press enters selection mode if needed and then taps the row, so the pressed row
		// becomes the first selection.
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (isSelectionMode()) {
					view.performClick();
				} else {
					setSelectionMode(true);
					view.performClick();
				}
				return true;
			}
		});
		View dragHandle = holder.itemView.findViewById(2131297130);
		// Only a touch down on the handle starts a drag. Returning false leaves the event to other
		// handlers.
		dragHandle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (selectionMode) {
					return false;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchHelper.startDrag(holder);
				}

				return false;
			}
		});
		holder.selectIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelectionMode()) {
					holder.itemView.performClick();
				} else {
					setSelectionMode(true);
					holder.itemView.performClick();
				}
			}
		});
	}

	public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = ThemedLayoutInflater.from(context).inflate(2131492994, parent, false);
		AudioViewHolder holder = new AudioViewHolder(convertView);

		holder.titleView = convertView.findViewById(R.id.title);
		holder.subtitleView = convertView.findViewById(2131296956);
		holder.infoView = convertView.findViewById(2131299063);
		holder.progressBar = convertView.findViewById(2131298028);
		holder.checkBox = convertView.findViewById(androidx.appcompat.R.id.checkbox);
		holder.selectIcon = convertView.findViewById(2131296698);

		// Keyed so the tag-load callback can find the holder from the row view alone.
		convertView.setTag(2131492994, holder);

		return holder;
	}

	/**
	 * Replaces the selection with every position from 0 to count-1.
	 */
	public void selectAll() {
		this.selectedPositions.clear();
		int count = getItemCount();
		for (int i = 0; i < count; i++) {
			this.selectedPositions.add(i);
		}
		handler.sendEmptyMessage(1200002);
		notifyDataSetChanged();
	}

	/**
	 * Fills the gap between the outermost picks, so picks 2 and 7 become 2 through 7. With fewer
	 * than two picks nothing happens.
	 */
	public void selectRange() {
		int[] range = getSelectedRange();
		if (range != null) {
			this.selectedPositions.clear();
			for (int i = range[0]; i <= range[1]; i++) {
				this.selectedPositions.add(i);
			}

			handler.sendEmptyMessage(1200002);
			notifyDataSetChanged();
		}
	}

	public void clearSelection() {
		this.selectedPositions.clear();
		handler.sendEmptyMessage(1200002);
		notifyDataSetChanged();
	}

	/**
	 * Resolves the position to an item right away, so focus follows that item by identity. A
	 * position of -1 or one past the end clears it. No rebind is requested here, so the caller
	 * must notify for the change to show.
	 */
	public void setFocusedItem(int position, boolean started, boolean showDrag) {
		focusedPosition = position;
		List<FileItem3> items = null;
		if (dataSource != null) {
			items = dataSource.getItems();
		}

		if (focusedPosition == -1 || items == null || items.size() <= position) {
			focusedItem = null;
		} else {
			focusedItem = items.get(focusedPosition);
		}

		showDragHandle = showDrag;
	}

	public void setDataSource(ItemDataSource newSource) {
		dataSource = newSource;
		notifyDataSetChanged();
	}

	/**
	 * Acts only on a real change. Either direction empties the selection, and the first entry
	 * creates the list; then it sends the mode-change message and rebinds all rows.
	 */
	public void setSelectionMode(boolean mode) {
		if (selectionMode != mode) {
			selectionMode = mode;
			if (mode) {
				if (selectedPositions == null) {
					selectedPositions = new LinkedList<Integer>();
				} else {
					selectedPositions.clear();
				}
			} else {
				selectedPositions.clear();
			}
			handler.sendEmptyMessage(1200001);
			notifyDataSetChanged();
		}
	}

}
