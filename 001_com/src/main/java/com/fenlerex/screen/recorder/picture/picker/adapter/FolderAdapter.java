/*
 * A BaseAdapter that lists media folders, one row per MediaGroup. Each row shows a Glide cover
 * thumbnail, the bucket name and an item count formatted with one of two caller-supplied string
 * resources. Rows are recycled through a view holder kept in the view's tag. Binding is skipped
 * when the adapter's context is a finishing or destroyed Activity, so no Glide load starts on it.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.core.ResourceIds;
import app.core.ViewIds;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaGroup;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list by reference. Changes the
     * caller makes show after notifyDataSetChanged.
     */
    private List<MediaGroup> directories = new ArrayList<>();
    private Context context;
    /**
     * Format resources that receive the count as their argument. The single form serves counts 0
     * and 1, and the multi form serves anything larger.
     */
    private int singleItemFormatRes;
    private int multiItemFormatRes;
    private int placeholderRes;

    public FolderAdapter(Context context, List<MediaGroup> directories, int singleItemFormatRes, int multiItemFormatRes, int placeholderRes) {
        this.directories = directories;
        this.context = context;
        this.singleItemFormatRes = singleItemFormatRes;
        this.multiItemFormatRes = multiItemFormatRes;
        this.placeholderRes = placeholderRes;
    }

    @Override
    public MediaGroup getItem(int position) {
        return directories.get(position);
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the group's hashCode, so two groups with equal hashes share an id.
        return directories.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryViewHolder viewHolder;
        // Inflates only when no recycled row is passed in, so findViewById runs once per row view.
        // Reused rows get their holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.__picker_item_directory, parent, false);
            viewHolder = new DirectoryViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DirectoryViewHolder) convertView.getTag();
        }
        MediaGroup directory = directories.get(position);
        viewHolder.bind(directory);
        return convertView;
    }

    private class DirectoryViewHolder {
        public ImageView coverView;
        public TextView nameView;
        public TextView countView;

        public DirectoryViewHolder(View v) {
            coverView = (ImageView) v.findViewById(ViewIds.iv_dir_cover);
            nameView = (TextView) v.findViewById(ViewIds.tv_dir_name);
            countView = (TextView) v.findViewById(ViewIds.tv_dir_count);
        }

        /**
         * A null context counts as dead. A non-Activity context, such as the application, always
         * counts as alive.
         */
        private boolean isActivityAlive(Context context) {
            if (context == null) {
                return false;
            }
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                    return false;
                }
            }
            return true;
        }

        public void bind(MediaGroup directory) {
            if (!isActivityAlive(context)) {
                return;
            }
            // Uses the adapter's context from construction, so the Glide request follows that
            // context's lifecycle rather than the row's.
            RequestBuilder builder = Glide.with(context)
                    .load(directory.getCoverPath())
                    .placeholder(placeholderRes);

            // thumbnail(0.1f) first shows a tenth-size version of the same image while the full
            // image loads.
            builder.thumbnail(0.1f).into(coverView);

            nameView.setText(directory.getBucketName());

            // Null items count as 0. For example, 5 items picks multiItemFormatRes with 5, and 0
            // or 1 item picks singleItemFormatRes.
            int count = directory.getItems() != null ? directory.getItems().size() : 0;
            if (count <= 1) {
                countView.setText(countView.getContext().getString(singleItemFormatRes, count));
            } else {
                countView.setText(countView.getContext().getString(multiItemFormatRes, count));
            }
        }
    }

}
