package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FileObject;

public class AppSelectAdapter extends AbsSelectFileAdapter {
    public AppSelectAdapter(Context context, Handler handler) {
        super(context, handler);
        // The listing stays empty until the loader thread fills it; message 0 to the handler
        // follows.
        loadAsync("app://user", false);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the inflater does not apply the layout parameters
        // of the XML root.
        return new AppViewHolder(LayoutInflater.from(this.context).inflate(R.layout.select_file_app_list_item, null));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppViewHolder viewHolder = (AppViewHolder) holder;
        final FileObject fileInfo = getItem(position);
        // Null only for a position past the end of the listing, for example after a reload shrank
        // it.
        if (fileInfo == null) {
            return;
        }
        IconLoader.loadIcon(fileInfo, viewHolder.icon);
        viewHolder.name.setText(fileInfo.getName());
        if (isSelected(fileInfo)) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }
        // position is the value captured at bind time, and it is what the listener receives.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (AppSelectAdapter.this.isSelected(fileInfo)) {
                    AppSelectAdapter.this.deselectFile(fileInfo);
                } else {
                    AppSelectAdapter.this.selectFile(fileInfo);
                }
                if (AppSelectAdapter.this.clickListener != null) {
                    AppSelectAdapter.this.clickListener.onItemClick(viewHolder.itemLayout, position);
                }
            }
        });
    }

    /**
     * Holds the row views, looked up once per inflated row.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox checkBox;
        LinearLayout itemLayout;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.app_icon);
            this.name = (TextView) itemView.findViewById(R.id.app_name);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.app_select);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.app_item);
        }
    }
}
