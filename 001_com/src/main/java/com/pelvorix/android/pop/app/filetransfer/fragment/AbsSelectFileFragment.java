/*
 * Base fragment for one tab of a file picker, with a list, a breadcrumb address bar, a fast
 * scroller and loading and empty views. When the activity is created it finds the views, styles
 * the address bar, creates a RefreshHandler and has the subclass build the adapter with that
 * handler. A message with what 0 on the handler leads to onDataRefreshed, which hides the loading
 * view, redraws the list and tells the host through OnFragmentActionListener. A data observer
 * shows the empty view only when the list has no items and loading has finished. Selection, filter
 * and back-press commands go to the adapter and are ignored while it is null.
 */
package com.pelvorix.android.pop.app.filetransfer.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.adapter.AbsSelectFileAdapter;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.ui.addressbar.AddressBarStyle;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileObject;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public abstract class AbsSelectFileFragment extends Fragment implements AbsSelectFileAdapter.OnItemClickListener {
	protected RecyclerView recyclerView;
	protected AdvancedAddressBar addressBar;
	protected View addressBarScroll;
	protected View toolbarView;
	protected View emptyView;
	protected ImageView emptyIcon;
	protected TextView emptyText;
	protected View loadingView;
	protected ProgressBar progressBar;
	protected TextView loadingText;
	protected AbsSelectFileAdapter adapter;
	protected OnFragmentActionListener actionListener;
	protected VerticalRecyclerViewFastScroller fastScroller;
	/**
	 * Created in onActivityCreated before initAdapter, so every subclass receives a live handler
	 * to pass to its adapter.
	 */
	protected RefreshHandler refreshHandler;

	/**
	 * Runs after the views are found, so recyclerView is already set. A subclass must assign
	 * adapter here; if it stays null, no data observer is registered and the selection methods do
	 * nothing.
	 */
	protected abstract void initAdapter(@Nullable Bundle savedInstanceState, RefreshHandler handler);

	protected void setupFastScroller(RecyclerView recyclerView, VerticalRecyclerViewFastScroller fastScroller) {
		if (fastScroller != null) {
			fastScroller.setRecyclerView(recyclerView);

			// Below Ice Cream Sandwich the custom scroller is hidden and the platform scrollbar is
			// used. Otherwise the scroller follows the list's scroll events, starts invisible and
			// the platform bar is turned off so only one bar shows.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				fastScroller.setVisibility(View.GONE);
				recyclerView.setVerticalScrollBarEnabled(true);
			} else {
				recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
				fastScroller.setVisibility(View.INVISIBLE);
				recyclerView.setVerticalScrollBarEnabled(false);
			}
		}
	}

	protected void initEmptyViews(View view) {
		emptyView = view.findViewById(android.R.id.empty);
		emptyIcon = view.findViewById(R.id.empty_icon);
		emptyText = view.findViewById(R.id.empty_text);
		emptyText.setTextColor(getResources().getColor(R.color.bubble_never_opacity1));
	}

	/**
	 * A null root leaves the loading fields null, and the observer then counts the list as still
	 * loading, so the empty view never appears.
	 */
	protected void initLoadingViews(View rootView) {
		if (rootView == null) {
			return;
		}

		loadingView = rootView.findViewById(R.id.loading_layout);
		progressBar = rootView.findViewById(R.id.loading_progressBar);
		loadingText = rootView.findViewById(R.id.loading_text);
		loadingText.setText(getString(R.string.loading));
	}

	/**
	 * The loading views are found first, and the fast scroller is wired to the list before the
	 * address bar, toolbar and empty views are looked up.
	 */
	protected void initViews(View rootView) {
		initLoadingViews(rootView);
		recyclerView = rootView.findViewById(R.id.select_list);
		fastScroller = rootView.findViewById(R.id.fast_scroller);
		setupFastScroller(recyclerView, fastScroller);

		addressBarScroll = rootView.findViewById(R.id.address_bar_scroll);
		addressBar = rootView.findViewById(R.id.address_bar);

		toolbarView = rootView.findViewById(R.id.toolbar_view);
		initEmptyViews(rootView);
	}

	protected void setupAddressBar() {
		AddressBarStyle.AddressBarDrawables drawables = new AddressBarStyle.AddressBarDrawables();
		drawables.backgroundDrawable = getActivity().getResources().getDrawable(2131100502);
		drawables.arrowDrawable = getActivity().getResources().getDrawable(R.drawable.toolbar_arrow_icon);
		drawables.textColorRes = R.color.bubble_never_opacity1;
		drawables.enabled = false;
		drawables.gravity = 0;
		drawables.dropdownDrawable = getActivity().getResources().getDrawable(R.drawable.addressbar_dropdown_button);

		addressBar.setDrawableRes(drawables);
		addressBar.setIsBroadMode(true);
		// addressBarScroll must be an ESHorizontalScrollView or this cast throws. The scroll is
		// posted so it runs after the current layout pass, when the bar has its width and
		// scrolling fully right shows the last path segment.
		final ESHorizontalScrollView scrollView = (ESHorizontalScrollView) addressBarScroll;
		Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * With a filter active the bar reads as a search result and the toolbar and bar are shown;
	 * without one both are hidden.
	 */
	protected void updateAddressBar() {
		if (adapter != null) {
			if (adapter.hasFilter()) {
				addressBar.setDisplayPaths(getString(R.string.search_result));
				showFileList();
			} else {
				hideFileList();
			}
		}
	}

	/**
	 * Drops any filter first, then clears the selection and redraws the whole list.
	 */
	public void resetSelection() {
		if (adapter != null) {
			adapter.removeFilter();
		}
		clearSelection();
	}

	public void selectAll() {
		if (adapter != null) {
			adapter.selectAll();
			adapter.notifyDataSetChanged();
		}
	}

	public void invertSelection() {
		if (adapter != null) {
			adapter.selectRange();
			adapter.notifyDataSetChanged();
		}
	}

	public void clearSelection() {
		if (adapter != null) {
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the clicked row is redrawn, so its selected state updates without a full rebind.
	 */
	@Override
	public void onItemClick(View view, int position) {
		if (adapter != null) {
			adapter.notifyItemChanged(position);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		setupAddressBar();
		refreshHandler = new RefreshHandler(this);
		initAdapter(savedInstanceState, refreshHandler);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					// the empty view is only shown once the loading view has been hidden
					boolean loading = (loadingView == null || loadingView.getVisibility() == View.VISIBLE);
					// With 0 items and the loading view gone the empty view shows; with 0 items
					// while loading is still visible it stays hidden.
					boolean isEmpty = adapter.getItemCount() == 0 && !loading;
					if (isEmpty) {
						showEmptyView();
					} else {
						hideEmptyView();
					}
				}
			});
		}
	}

	/**
	 * If the host does not implement OnFragmentActionListener the cast fails, the exception is
	 * printed and actionListener stays null; each shown use of it checks for null first.
	 */
	@Override
	public void onAttach(Context context) {
		try {
			actionListener = (OnFragmentActionListener) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onAttach(context);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout comes from getLayoutRes so subclasses can swap it; it is not attached here
		// because the fragment manager attaches the returned view.
		return inflater.inflate(getLayoutRes(), container, false);
	}

	protected void showFileList() {
		toolbarView.setVisibility(View.VISIBLE);
		addressBarScroll.setVisibility(View.VISIBLE);
	}

	protected void hideFileList() {
		toolbarView.setVisibility(View.GONE);
		addressBarScroll.setVisibility(View.GONE);
	}

	/**
	 * The text and icon are set each time from the subclass hooks, so each tab shows its own empty
	 * message and icon.
	 */
	protected void showEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			emptyText.setText(getEmptyTextRes());
			emptyIcon.setImageResource(getIconRes());
		}
	}

	protected void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	protected void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the fragment weakly and drops a message if the fragment is gone, has no activity or
	 * its activity is finishing. Only what 0 is handled; any other code is ignored.
	 */
	public class RefreshHandler extends Handler {
		private WeakReference<AbsSelectFileFragment> fragmentRef;

		public RefreshHandler(AbsSelectFileFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			AbsSelectFileFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}

			FragmentActivity activity = fragment.getActivity();
			if (activity == null) {
				return;
			}

			if (activity.isFinishing()) {
				return;
			}

			switch (msg.what) {
				case 0:
					fragment.onDataRefreshed();
					break;
			}
		}
	}

	/**
	 * Loading is hidden before notifyDataSetChanged so the observer sees loading finished and can
	 * show the empty view. Needs a non-null adapter. With no filter active, the host is then told
	 * the selection is empty.
	 */
	protected void onDataRefreshed() {
		updateAddressBar();
		hideLoading();

		adapter.notifyDataSetChanged();

		if (actionListener != null && !adapter.hasFilter()) {
			actionListener.onSelectionEmpty();
		}
	}

	protected GridLayoutManager createLayoutManager() {
		// A four-column grid used by the grid-style tabs.
		return new FeaturedGridViewWrapper.EsGridLayoutManager(getActivity(), 4);
	}

	public AbsSelectFileAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			resetSelection();
		}
	}

	public int getItemCount() {
		return adapter != null ? adapter.getItemCount() : 0;
	}

	public List<FileObject> getSelectedFiles() {
		return adapter != null ? adapter.getSelectedFiles() : Collections.<FileObject>emptyList();
	}

	public int getSelectedCount() {
		return adapter != null ? adapter.getSelectedCount() : 0;
	}

	/**
	 * True only when an adapter exists and it reports its selection as contiguous.
	 */
	public boolean isSelectMode() {
		return adapter != null && adapter.isSelectionContiguous();
	}

	protected int getLayoutRes() {
		return R.layout.fragment_select_base;
	}

	protected int getIconRes() {
		return R.drawable.empty_file_icon;
	}

	protected int getEmptyTextRes() {
		return R.string.title_file_select_empty;
	}

	/**
	 * Returns true when it consumed the press: first by clearing a filter, else by clearing a
	 * non-empty selection. False lets the caller handle the back press.
	 */
	public boolean onBackPressed() {
		if (adapter != null) {
			if (adapter.hasFilter()) {
				adapter.clearFilter();
				return true;
			}
			if (getSelectedCount() > 0) {
				clearSelection();
				return true;
			}
		}
		return false;
	}

	public interface OnFragmentActionListener {
		void onSelectionEmpty();
		void onActionRequested(int flag);
	}
}
