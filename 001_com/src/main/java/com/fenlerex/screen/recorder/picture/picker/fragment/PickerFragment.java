/*
 * Base class for media pickers. onCreate reads the arguments bundle, builds a MediaPickerAdapter
 * over a shared categories list and the preselected "ORIGINAL_MEDIAS", then calls the subclass's
 * loadData, which fills that list. onCreateView sets up the RecyclerView with the subclass's
 * layout manager and setup hook. It also pauses Glide requests during fast scrolls and hands the
 * stored listeners to the adapter. The listener setters therefore take effect only if called
 * before onCreateView. The empty-view state is recorded so it can be applied once a view exists.
 */
package com.fenlerex.screen.recorder.picture.picker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenlerex.screen.recorder.base.BaseFragment;
import com.fenlerex.screen.recorder.picture.picker.adapter.MediaPickerAdapter;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaGroup;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.ui.DuEmptyView;

import app.core.ResourceIds;
import app.core.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract fragment for picker
 */
public abstract class PickerFragment<T extends MediaItem> extends BaseFragment {
    protected RecyclerView recyclerView;
    protected MediaPickerAdapter mediaAdapter;
    private MediaPickerAdapter.SelectionInterceptor itemClickListener;
    private MediaPickerAdapter.ItemClickListener itemLongClickListener;
    private MediaPickerAdapter.ItemLongClickListener selectionListener;
    private int columnCount;
    private ViewStub emptyViewStub;
    private int emptyIconRes;
    private int emptyMessageRes;
    protected List<MediaGroup> categories;
    private ArrayList<MediaItem> originalMedias;
    private RequestManager requestManager;
    protected CategoriesLoadedListener categoryListener;
    private boolean emptyShown = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, so the loaded categories and
        // adapter survive and only the view is rebuilt.
        setRetainInstance(true);
        requestManager = Glide.with(this);
        categories = new ArrayList<>();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle.
        originalMedias = getArguments().getParcelableArrayList("ORIGINAL_MEDIAS");
        if (originalMedias == null) {
            originalMedias = new ArrayList<>();
        }
        columnCount = getArguments().getInt("column", 3);
        final boolean showCamera = getArguments().getBoolean("SHOW_CAMERA", true);
        boolean singleSelect = getArguments().getBoolean("MAX_RESTRICT", true);
        // True only when "MAX_RESTRICT" (default true) is set and "MAX_COUNT" (default 0) is at
        // most 1. Example: a MAX_COUNT of 9 gives false, and an absent key gives true.
        singleSelect = singleSelect && getArguments().getInt("MAX_COUNT") <= 1;
        mediaAdapter = new MediaPickerAdapter(getContext(), categories, originalMedias, requestManager);
        mediaAdapter.setShowPreview(singleSelect);
        mediaAdapter.setHasCamera(showCamera);
        mediaAdapter.setColumnCount(columnCount);
        final boolean previewEnabled = getArguments().getBoolean("PREVIEW_ENABLED", true);
        mediaAdapter.setShowCheckBox(previewEnabled);
        // loadData runs before any view exists, so subclasses rely on emptyShown being applied
        // later in onViewCreated.
        loadData();
    }

    /**
     * Inflates the stub once, with the icon and message set beforehand; with no view yet, only the
     * flag is stored.
     */
    protected void showEmptyView(boolean show) {
        emptyShown = show;
        if (show) {
            if (emptyViewStub == null) {
                View parentView = getView();
                if (parentView != null) {
                    emptyViewStub = parentView.findViewById(ViewIds.durec_empty_view);
                    DuEmptyView emptyView = (DuEmptyView) emptyViewStub.inflate();
                    emptyView.setIcon(emptyIconRes);
                    emptyView.setMessage(emptyMessageRes);
                    emptyViewStub.setVisibility(View.VISIBLE);
                } else {
                    // 如果没有 parentView，则没法显示 Empty View 了
                }
            } else {
                emptyViewStub.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyViewStub != null) {
                emptyViewStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps only those adapter-selected items that equal an entry in selectedList, in the
     * adapter's order. Example: selected [a, b, c] filtered by [b, c, d] gives [b, c]. A null or
     * empty selectedList leaves the selection unchanged, and an entry repeated in selectedList
     * adds the match again.
     */
    protected void filterSelected(List<MediaItem> selectedList) {
        if (selectedList != null && selectedList.size() > 0) {
            List<MediaItem> newSelected = new ArrayList<>();
            List<MediaItem> oldBackup = mediaAdapter.getSelectedItems();
            for (int i = 0; i < oldBackup.size(); i++) {
                for (int j = 0; j < selectedList.size(); j++) {
                    if (selectedList.get(j).equals(oldBackup.get(i))) {
                        newSelected.add(oldBackup.get(i));
                    }
                }
            }
            // Refills the adapter's own selection list in place.
            mediaAdapter.getSelectedItems().clear();
            mediaAdapter.getSelectedItems().addAll(newSelected);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.__picker_fragment_photo_picker, container, false);
        recyclerView = rootView.findViewById(ViewIds.rv_photos);
        recyclerView.setLayoutManager(createLayoutManager(getContext(), columnCount));
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupRecyclerView(recyclerView);
        // Glide loads pause while a scroll step exceeds 30 pixels, and resume on slower steps or
        // when scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestManager.resumeRequests();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(Math.abs(dy) > 30){
                    requestManager.pauseRequests();
                } else {
                    requestManager.resumeRequests();
                }
            }
        });
        // Each stored listener goes to the setter that takes its type: the ItemClickListener to
        // setItemSelectListener, the SelectionInterceptor to setSelectionChangeListener, and the
        // ItemLongClickListener to setItemClickListener.
        mediaAdapter.setItemSelectListener(itemLongClickListener);
        mediaAdapter.setSelectionChangeListener(itemClickListener);
        mediaAdapter.setItemClickListener(selectionListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The stub belonged to the destroyed view; clearing it makes the next view inflate its
        // own.
        emptyViewStub = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (categories != null) {
            // Each group's items are cleared and detached before the group list itself is emptied.
            for (MediaGroup category : categories) {
                category.getItems().clear();
                category.setItems(null);
            }
            categories.clear();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showEmptyView(emptyShown);
    }

    public MediaPickerAdapter getMediaAdapter() {
        return mediaAdapter;
    }

    protected abstract void setupRecyclerView(RecyclerView recyclerView);

    protected abstract RecyclerView.LayoutManager createLayoutManager(Context context, int columnCount);

    /**
     * Icon and message are applied only when the stub is first inflated, so this must run before
     * the first showEmptyView(true).
     */
    protected void setEmptyResources(int emptyIcon, int emptyMessage) {
        if (this.emptyIconRes != emptyIcon) {
            this.emptyIconRes = emptyIcon;
        }
        if (this.emptyMessageRes != emptyMessage) {
            this.emptyMessageRes = emptyMessage;
        }
    }

    public abstract void loadData();

    public void setCategoryListener(CategoriesLoadedListener categoriesLoadedListener) {
        this.categoryListener = categoriesLoadedListener;
    }

    public void setItemClickListener(MediaPickerAdapter.SelectionInterceptor itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(MediaPickerAdapter.ItemClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setSelectionListener(MediaPickerAdapter.ItemLongClickListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Receives the chosen group and its index in the categories list.
     */
    public interface CategorySelectListener<T extends MediaItem> {
        void onCategorySelected(int selectedIndex, MediaGroup<T> category);
    }

    /**
     * Receives the loaded groups, or null when none were found.
     */
    public interface CategoriesLoadedListener<T extends MediaItem> {
        void onCategoriesLoaded(List<MediaGroup<T>> categories);
    }
}
