package com.fenlerex.screen.recorder.picture.picker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.fenlerex.screen.recorder.base.BaseFragment;
import com.fenlerex.screen.recorder.picture.picker.MediaPreviewActivity;
import com.fenlerex.screen.recorder.picture.picker.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over image paths through ImagePagerAdapter. The path list is kept as given, so
 * the host can remove a page from getPaths() and notify the adapter; taps on a page and page
 * changes go to the host's listeners.
 */
public class ImagePreviewFragment extends BaseFragment {

    public interface OnPageChangedListener {
        void onPageChanged(int position);
    }

    private List<String> paths = new ArrayList<>();
    private int startIndex;
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private View.OnClickListener imageClickListener;
    private OnPageChangedListener pageChangedListener;
    private Runnable pendingReady;

    public static ImagePreviewFragment newInstance(List<String> paths, int index) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.paths = paths;
        fragment.startIndex = index;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        adapter = new ImagePagerAdapter(paths);
        adapter.setOnItemClickListener(view -> {
            if (imageClickListener != null) {
                imageClickListener.onClick(view);
            }
        });
        adapter.setAutoPlayPosition(startIndex);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startIndex);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        return viewPager;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onPageShown(viewPager.getCurrentItem());
        if (pendingReady != null) {
            Runnable ready = pendingReady;
            pendingReady = null;
            ready.run();
        }
    }

    private void onPageShown(int position) {
        adapter.stopGifPlayback(getContext());
        if (position < paths.size()) {
            pageChangedListener.onPageChanged(position);
        }
        ((MediaPreviewActivity) getActivity()).updateTitle();
    }

    /** Runs the task once the pager is built: at once if it is, else when the view is created. */
    public void runWhenReady(Runnable task) {
        if (viewPager != null) {
            task.run();
        } else {
            pendingReady = task;
        }
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        imageClickListener = listener;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListener = listener;
    }

    public List<String> getPaths() {
        return paths;
    }

    public int getCurrentItem() {
        return viewPager == null ? startIndex : viewPager.getCurrentItem();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
