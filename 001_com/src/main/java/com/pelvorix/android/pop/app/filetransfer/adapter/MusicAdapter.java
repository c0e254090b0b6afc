package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import java.text.SimpleDateFormat;

public class MusicAdapter extends AbsSelectFileAdapter {

    /**
     * Used only from onBindViewHolder, to show lastModified as year-month-day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public MusicAdapter(Context context, Handler handler) {
        super(context, handler);
        loadAsync("music://", false);
    }

    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout params declared on the item layout's root
        // are not applied.
        return new MusicViewHolder(LayoutInflater.from(context).inflate(R.layout.file_transfer_music_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final MusicViewHolder viewHolder = (MusicViewHolder) holder;
        final FileObject file = getItem(position);

        // An item that is null leaves the recycled holder's earlier text and listener unchanged.
        if (null == file) {
            return;
        }

        com.pelvorix.android.icon.loader.IconLoader.loadIcon(file, viewHolder.icon);
        viewHolder.name.setText(file.getName());
        viewHolder.size.setText(FileUtils.formatFileSize(file.length()));
        String time = dateFormat.format(file.lastModified());
        viewHolder.date.setText(time);

        // The listener captures the position passed to this bind, which is what clickListener
        // receives.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(file)) {
                    deselectFile(file);
                } else {
                    selectFile(file);
                }

                if (null != clickListener) {
                    clickListener.onItemClick(viewHolder.itemView, position);
                }
            }
        });

        // Set on every bind because holders are reused for other files.
        if (isSelected(file)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public TextView size;
        public TextView date;
        public CheckBox checkBox;

        public MusicViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.music_item_icon);
            name = (TextView) itemView.findViewById(R.id.music_item_name);
            size = (TextView) itemView.findViewById(R.id.music_item_size);
            date = (TextView) itemView.findViewById(R.id.music_item_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.music_item_check);
        }
    }
}
