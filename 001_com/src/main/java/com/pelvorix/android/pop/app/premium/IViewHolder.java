/*
 * Wraps an inflated RecyclerView item view and caches its child views by id in a SparseArray, so
 * binding a recycled row again does not repeat the findViewById tree walk.
 */
package com.pelvorix.android.pop.app.premium;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class IViewHolder extends RecyclerView.ViewHolder {

    private View rootView;

    private SparseArray<View> views;

    private IViewHolder(View v) {
        super(v);
        rootView = v;
        views = new SparseArray<>();
    }

    public static IViewHolder create(Context context, int layoutRes, ViewGroup parent) {
        return new IViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    /**
     * The cast to T is unchecked, so the type the caller expects must match the view found under
     * resId, or the assignment fails with a ClassCastException.
     */
    public <T extends View> T findView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = rootView.findViewById(resId);
            views.put(resId, view);
        }
        return (T) view;
    }

}
