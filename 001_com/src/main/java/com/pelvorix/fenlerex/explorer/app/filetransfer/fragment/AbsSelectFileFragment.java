/*
 * Base fragment for the pages that pick files to transfer. A subclass builds the adapter in
 * setupAdapter, and this class binds the list, address bar, action bar, empty view and progress
 * view around that adapter. onActivityCreated runs the steps in a fixed order: bindViews,
 * setupAddressBar, create a FragmentHandler, then setupAdapter, so subclasses can rely on
 * recyclerView and addressBar being bound. The handler is given to the adapter, and a message with
 * what 0 sent to it runs refreshContent. An observer on the adapter then shows or hides the empty
 * view, and the host activity is told through SelectListener when it implements that interface.
 */
package com.pelvorix.fenlerex.explorer.app.filetransfer.fragment;

import com.pelvorix.android.pop.R;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.fenlerex.explorer.app.filetransfer.adapter.AbsSelectFileAdapter;
import com.pelvorix.fenlerex.explorer.esclasses.ESHorizontalScrollView;
import com.pelvorix.fenlerex.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.fenlerex.ui.addressbar.SceneHost;
import com.pelvorix.fenlerex.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.pelvorix.fenlerex.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileObject;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Item clicks come back from the adapter through OnItemClickListener; subclasses extend
 * onItemClick to notify the host.
 */
public abstract class AbsSelectFileFragment extends Fragment implements AbsSelectFileAdapter.OnItemClickListener {
    protected AbsSelectFileAdapter adapter;
    protected AdvancedAddressBar addressBar;
    protected RecyclerView recyclerView;
    protected VerticalRecyclerViewFastScroller fastScroller;
    protected View actionBar;
    protected View emptyView;
    protected ImageView emptyImage;
    protected TextView emptyText;
    protected View pathScroller;
    /**
     * Set in onAttach only when the host context implements SelectListener, otherwise null, so
     * every use is guarded by a null check.
     */
    protected SelectListener listener;
    /**
     * Created in onActivityCreated just before setupAdapter, which receives it.
     */
    protected FragmentHandler handler;
    protected View progressView;
    protected TextView progressText;
    protected ProgressBar progressBar;


    /**
     * Callbacks to the host: onSelectModeExited after a refresh with no filter active, and
     * onActionRequested with a mode number passed by subclass item clicks.
     */
    public interface SelectListener {
        void onSelectModeExited();

        void onActionRequested(int mode);
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void hideProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the address bar light-theme drawables and text colour, with no icon, in broad mode.
     * The scroll to the right end is posted so it runs after the current message, once the path
     * row has been laid out; this shows the deepest segment. pathScroller must be an
     * ESHorizontalScrollView, or the cast throws ClassCastException.
     */
    protected void setupAddressBar() {
        SceneHost.SceneActionListener sceneActionListener = new SceneHost.SceneActionListener();
        sceneActionListener.backgroundDrawable = getActivity().getResources().getDrawable(R.drawable.top_top);
        sceneActionListener.itemBackgroundDrawable = getActivity().getResources().getDrawable(R.drawable.new_padding_selectable_background_white);
        sceneActionListener.textColorRes = R.color.address_btn_text_color_light;
        sceneActionListener.showIcon = false;
        sceneActionListener.iconRes = 0;
        sceneActionListener.separatorDrawable = getActivity().getResources().getDrawable(R.drawable.address_path_separator_light);
        addressBar.setDrawableRes(sceneActionListener);
        addressBar.setIsBroadMode(true);
        final ESHorizontalScrollView scrollView = (ESHorizontalScrollView) pathScroller;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * With a filter active the bar shows the search label and the action bar appears; otherwise
     * the action bar and path scroller are hidden. Does nothing while no adapter exists.
     */
    protected void updatePathBar() {
        if (adapter != null) {
            if (adapter.hasFilter()) {
                addressBar.setDisplayPaths(getString(R.string.menu_search_file));
                showActionBar();
            } else {
                hideActionBar();
            }
        }
    }

    /**
     * The layout must contain the empty text view, since its colour is set here without a null
     * check.
     */
    protected void bindEmptyViews(View parent) {
        emptyView = parent.findViewById(android.R.id.empty);
        emptyImage = (ImageView) parent.findViewById(R.id.empty_default_image);
        emptyText = (TextView) parent.findViewById(R.id.empty_text_view);
        emptyText.setTextColor(getResources().getColor(R.color.address_btn_text_color_light));
    }

    /**
     * A null parent leaves all progress fields null, and the methods that use progressView check
     * for that.
     */
    protected void bindProgressViews(View parent) {
        if (parent == null) {
            return;
        }
        progressView = parent.findViewById(R.id.progress_container);
        progressBar = (ProgressBar) parent.findViewById(R.id.progress);
        progressText = (TextView) parent.findViewById(R.id.progress_text_view);
        progressText.setText(getString(R.string.search_progress_tips));
    }

    /**
     * Progress views are bound first, and the fast scroller is wired as soon as the list is found;
     * the empty views are bound last.
     */
    protected void bindViews(View parent) {
        bindProgressViews(parent);

        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerview);
        fastScroller = (VerticalRecyclerViewFastScroller) parent.findViewById(R.id.fastscroller);
        setupFastScroller(recyclerView, fastScroller);

        pathScroller = parent.findViewById(R.id.select_file_path);
        addressBar = (AdvancedAddressBar) parent.findViewById(R.id.address_bar);

        actionBar = parent.findViewById(R.id.action_bar);

        bindEmptyViews(parent);
    }


    /**
     * Handles one layer per press: an active filter is reset first, otherwise a non-empty
     * selection is cleared. Returns true when the press was consumed and false otherwise, for
     * example with no adapter, or with no filter and zero items selected.
     */
    public boolean handleBackPressed() {
        if (adapter != null) {
            if (adapter.hasFilter()) {
                adapter.resetFilter();
                return true;
            } else if (getSelectedCount() > 0) {
                cancelSelection();
                return true;
            }

        }
        return false;
    }

    /**
     * Runs from the handler on message 0. Progress is hidden before the adapter is notified, so
     * the data observer sees the progress view gone and can show the empty view for an empty list.
     * The host hears that selection mode ended only when no filter is active.
     */
    protected void refreshContent() {
        updatePathBar();
        hideProgressView();
        adapter.notifyDataSetChanged();
        if (listener != null && !adapter.hasFilter()) {
            listener.onSelectModeExited();
        }
    }

    /**
     * Drops the filter, then the selection; runs each time the fragment becomes visible to the
     * user.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.clearFilter();
        }
        cancelSelection();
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

    /**
     * Clears the adapter's selection and redraws every row; hasFilter is not touched.
     */
    public void cancelSelection() {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    protected void showActionBar() {
        actionBar.setVisibility(View.VISIBLE);
        pathScroller.setVisibility(View.VISIBLE);
    }

    protected void hideActionBar() {
        actionBar.setVisibility(View.GONE);
        pathScroller.setVisibility(View.GONE);
    }

    /**
     * Text and icon come from overridable getters, so a subclass changes only those getters to
     * customise the empty view.
     */
    protected void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText(getEmptyTextRes());
            emptyImage.setImageResource(getEmptyIconRes());
        }

    }

    /**
     * Redraws only the clicked row; subclasses call this first and then notify the host.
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
        bindViews(getView());
        setupAddressBar();
        handler = new FragmentHandler(this);
        setupAdapter(savedInstanceState, handler);
        if (adapter != null) {
            // Reacts only to full data changes. The empty view shows when the list has no items
            // and progress is not visible. For example, 0 items with progress gone shows it, and 0
            // items while loading keeps it hidden.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // A missing progress view counts as visible, so the empty view stays hidden
                    boolean isProgressVisible = true;
                    if (progressView != null && progressView.getVisibility() != View.VISIBLE) {
                        isProgressVisible = false;
                    }

                    if (adapter.getItemCount() == 0 && !isProgressVisible) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                }
            });
        }
    }

    protected abstract void setupAdapter(Bundle savedInstanceState, FragmentHandler handler);


    /**
     * If the context is not a SelectListener, the cast throws. The exception is printed and
     * listener stays null.
     */
    @Override
    public void onAttach(Context context) {
        try {
            listener = (SelectListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);

        return view;
    }

    protected int getLayoutRes() {
        return R.layout.absfragfment_sdcard_file;
    }

    /**
     * Below API 14 the custom scroller is hidden and the platform scrollbar is used instead.
     * Otherwise the scroller follows list scrolls, starts invisible, and the native scrollbar is
     * turned off.
     */
    protected void setupFastScroller(RecyclerView recyclerView, VerticalRecyclerViewFastScroller fastScroller) {
        if (fastScroller != null) {
            fastScroller.setRecyclerView(recyclerView);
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

    /**
     * True only when an adapter exists and it reports a range selected.
     */
    public boolean isSelectMode() {
        return adapter != null && adapter.isRangeSelected();
    }

    protected int getEmptyTextRes() {
        return R.string.no_recent_file;
    }

    protected int getEmptyIconRes() {
        return R.drawable.empty_default;
    }

    /**
     * Four-column grid used by the grid pages; the list pages install a linear manager instead.
     */
    protected GridLayoutManager createLayoutManager() {
        return new FeaturedGridViewWrapper.EsGridLayoutManager(getActivity(),
                4);
    }

    /**
     * Dispatches messages to the fragment read from a WeakReference. A message is dropped when
     * that reference is cleared, the fragment has no activity, or the activity is finishing.
     */
    public class FragmentHandler extends Handler {

        private WeakReference<AbsSelectFileFragment> fragmentRef;

        public FragmentHandler(AbsSelectFileFragment fragment) {
            fragmentRef = new WeakReference<AbsSelectFileFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AbsSelectFileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.getActivity() == null) {
                return;
            }
            if (fragment.getActivity().isFinishing()) {
                return;
            }
            // Only what 0 is handled; it runs refreshContent, and other codes are ignored.
            switch (msg.what) {
                case 0:
                    fragment.refreshContent();
                    break;
            }
        }
    }


    public AbsSelectFileAdapter getAdapter() {
        return adapter;
    }

    /**
     * Each time the page becomes visible to the user, its filter and selection are cleared.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            clearSelection();
        }
    }

    public int getItemCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        } else {
            return 0;
        }
    }

    /**
     * Returns an empty immutable list when no adapter exists.
     */
    public List<FileObject> getSelectedFiles() {
        if (adapter != null) {
            return adapter.getSelectedItems();
        }

        return Collections.emptyList();
    }

    public int getSelectedCount() {
        if (adapter != null) {
            return adapter.getSelectedCount();
        } else {
            return 0;
        }
    }
}
