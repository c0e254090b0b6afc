/*
 * Base pager adapter that turns each entry in an internal list into one page. Subclasses choose a
 * layout per page type, and the adapter inflates it, adds it to the pager container at full size
 * and hands it to a hook for binding. The page object the pager tracks is the view itself, so
 * adding and removing pages works directly on views.
 */
package com.pelvorix.android.ui.view.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BannerAdapter extends PagerAdapter {

    /**
     * getCount reports this list's size, so the pager shows one page per element; it is a
     * synchronized list, so single calls on it are thread-safe.
     */
    private final List<Object> items = Collections.synchronizedList(new ArrayList<>());

    /**
     * Receives the value returned by getItemType and must return the layout resource to inflate
     * for it.
     */
    public abstract int getLayoutId(int type);

    public int getItemType(int index) {
        return 0;
    }

    public View inflateItemView(ViewGroup parent, int index, int type) {
        // Inflating with a null parent drops any layout params from the XML root; instantiateItem
        // supplies MATCH_PARENT params when it adds the view.
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(type), null);
    }

    public void onViewInstantiated(View view, int index) {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the inflated view itself as the page key.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View item = inflateItemView(container, position, getItemType(position));
        container.addView(item, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Runs after the view is attached to the container, so the hook sees a view that already
        // has a parent.
        onViewInstantiated(item, position);
        return item;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        primaryView = (View) object;
    }

    private View primaryView;
}
