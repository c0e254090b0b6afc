package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.fs.FileObject;

public class ImageAdapter extends AbsSelectFileAdapter {

    private int itemSize = 0;
    /**
     * Number of columns used to compute the cell size.
     */
    private int spanCount = 4;
    private int padding = 0;

    public ImageAdapter(Context context, Handler handler) {
        super(context, handler);
        updateSizes();
        loadAsync("pic://", false);
    }

    public void updateSizes() {
        // width is always the short side and height the long side, whatever the current
        // orientation.
        int[] res = ScreenUtils.getScreenSize(context);
        int width = Math.min(res[0], res[1]);
        int height = Math.max(res[0], res[1]);
        boolean isPad = ScreenUtils.isTablet(context);
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        int columns = spanCount;

        // in landscape on phones the cell size is scaled down by the screen's aspect ratio
        if (isPortrait || isPad) {
            // For example, a 1080 × 1920 screen in portrait gives 1080 / 4 = 270 pixels per cell.
            itemSize = width / columns;
        } else {
            double ratio = height / (double) width;
            // On that same screen in phone landscape, the ratio is about 1.78. 4 × 1.78 truncates
            // to 7, so each cell is 1920 / 7 = 274 pixels.
            itemSize = height / (int) (columns * ratio);
        }

        padding = context.getResources().getDimensionPixelOffset(2131165359);
    }


    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(2131493714, null);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageViewHolder viewHolder = (ImageViewHolder) holder;

        // Padding is removed from both sides. For example, a 270-pixel cell with a padding of 8
        // gives a 254 × 254 image.
        int itemSizeWithPadding = itemSize - padding * 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSizeWithPadding, itemSizeWithPadding);
        viewHolder.imageView.setLayoutParams(params);

        final FileObject file = getItem(position);
        // Rows without an item keep only the sizing done above; their listener and checkbox are
        // left as they were.
        if (file == null) {
            return;
        }
        IconLoader.loadThumbnail(file.getDisplayPath(), viewHolder.imageView, file, 2131231723);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the selection using the base adapter's helpers, and only then notifies the
                // listener, so the listener already sees the new state.
                if (isSelected(file)) {
                    deselectFile(file);
                } else {
                    selectFile(file);
                }

                if (clickListener != null) {
                    // Forwards the position captured when this row was bound.
                    clickListener.onItemClick(viewHolder.container, position);
                }
            }
        });

        // The checkbox only marks a selected item. INVISIBLE keeps its space reserved in the cell
        // layout.
        if (isSelected(file)) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CheckBox checkBox;
        RelativeLayout container;

        /**
         * Looks up the image, checkbox and container by fixed resource ids from the inflated cell
         * layout.
         */
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(2131297654);
            checkBox = itemView.findViewById(2131297719);
            container = itemView.findViewById(2131298538);
        }
    }

}
