/*
 * Shows a horizontal strip of image cells between two blank spacer cells, each spacer half the
 * view's measured width. The ItemDecorator supplies the cell count and fills each cell; positions
 * passed to it include the leading spacer, so content cells are 1 to getCount(). The item width
 * and spacer color are read only when a cell is created.
 */
package com.fenlerex.screen.recorder.videos.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DrawableIds;

public class SnippetBgView extends RecyclerView {
    /**
     * Background of the two spacer cells, read at creation, so a change reaches only spacers
     * created afterwards.
     */
    private int emptyViewColor = 0;
    private SnippetAdapter adapter;
    private ItemDecorator decoration;
    /**
     * Width for content cells; 0 derives it from the height at 16:9.
     */
    private int itemWidth = 0;

    public SnippetBgView(Context context, @Nullable AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        adapter = new SnippetAdapter();
        setAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        setAnimation(null);
    }

    public void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    public void setDecoration(ItemDecorator decoration) {
        // Does not refresh the list; refreshItems must be called afterwards.
        this.decoration = decoration;
    }

    public void setEmptyViewColor(int color) {
        emptyViewColor = color;
    }

    public void setItemWidth(int w) {
        itemWidth = w;
        adapter.notifyDataSetChanged();
    }


    class SnippetAdapter extends Adapter {
        @Override
        public int getItemCount() {
            // Two spacers plus one cell per decorated item; with no decorator only the spacers
            // remain.
            if (decoration == null) {
                return 2;
            } else {
                return decoration.getCount() + 2;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a spacer at either end, type 2 a content cell.
            if (position == 0 || position == getItemCount() - 1) {
                return 1;
            }

            return 2;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 2) {
                ContentViewHolder imgHolder = (ContentViewHolder) holder;
                if (decoration != null) {
                    decoration.bindItem(imgHolder, position);
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = null;
            if (viewType == 1) {
                View emptyView = new View(parent.getContext());
                emptyView.setBackgroundColor(emptyViewColor);

                // Half the strip's measured width at creation time, so at either scroll end the
                // edge of the first or last content cell reaches the middle of the view.
                int w = getMeasuredWidth();
                int h = getMeasuredHeight();
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(w / 2, h));

                holder = new EmptyViewHolder(emptyView);
            } else if (viewType == 2) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setImageResource(DrawableIds.durec_local_video_placeholder);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int h = getMeasuredHeight();
                // Example: a height of 90 gives a width of 160 unless itemWidth is set.
                int w = h * 16 / 9;
                int iw = itemWidth == 0 ? w : itemWidth;
                imageView.setLayoutParams(new ViewGroup.LayoutParams(iw, h));

                holder = new ContentViewHolder(imageView);
                ((ContentViewHolder) holder).imageView = imageView;
            }
            return holder;
        }
    }

    public static class EmptyViewHolder extends ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ContentViewHolder extends ViewHolder {
        public ImageView imageView;
        public int position = -1;

        public ContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ItemDecorator {
        int getCount();
        void bindItem(ContentViewHolder holder, int position);
    }
}
