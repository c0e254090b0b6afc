/*
 * Base for home-page holders: it inflates the given layout into the parent without attaching it,
 * and remembers the parent's context. It then forces the root view to full width and wrapped
 * height and hands the root to the subclass's initView.
 */
package com.pelvorix.android.ui.homepage.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 首页下的 ViewHolder.
 */
public abstract class HomeViewHolder extends RecyclerView.ViewHolder {

    protected Context context;

    /**
     * Called from the constructor before subclass field initializers run, so a subclass field that
     * has its own initializer would overwrite whatever initView assigned to it.
     */
    protected abstract void initView(View itemView);

    public HomeViewHolder(ViewGroup parent, @LayoutRes int layout) {
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        context = parent.getContext();
        ViewGroup.LayoutParams rootLayoutParams = itemView.getLayoutParams();

        if (rootLayoutParams == null) {
            rootLayoutParams = new ViewGroup.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(rootLayoutParams);
        } else {
            rootLayoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            rootLayoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        }

        // 将itemView 的 child 初始化操作 由子类实现.
        initView(itemView);
    }
}
