package com.pelvorix.android.ui.dlna.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.dlna.CastManager;
import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.app.filetransfer.adapter.AbsSelectFileAdapter;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import app.core.CastCallback;
import app.core.DensityUtils;
import app.core.DlnaDevice;

import java.text.SimpleDateFormat;

public class DlnaDeviceChooseVideoAdapter extends AbsSelectFileAdapter {
    private SimpleDateFormat dateFormat;
    private DlnaDevice device;
    /**
     * Overwritten on every bind; only the last row's reading is kept.
     */
    private String selectedId;


    public DlnaDeviceChooseVideoAdapter(Context c, Handler h, DlnaDevice d){
        super(c,h);
        // One formatter per adapter, giving year-month-day with no time.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.device = d;
        // Starts the asynchronous load at construction, so the list can fill before the caller
        // does anything else.
        loadAsync("video://",false);
    }

    @Override
    public DlnaDeviceChooseVideoAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is given, so the root's layout_ attributes from the layout file are dropped.
        View view = LayoutInflater.from(context).inflate(2131493087, null);
        return new DlnaDeviceChooseVideoAdapter.VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holds because onCreateViewHolder only builds VideoViewHolder.
        DlnaDeviceChooseVideoAdapter.VideoViewHolder videoViewHolder = (DlnaDeviceChooseVideoAdapter.VideoViewHolder) holder;

        FileObject fileInfo2 = getItem(position);

        // Early returns leave a recycled row showing its previous file.
        if (fileInfo2 == null) {
            return;
        }

        if (device == null){
            return;
        }

        IconLoader.loadIcon(fileInfo2, videoViewHolder.iconView);
        videoViewHolder.nameView.setText(fileInfo2.getName());
        videoViewHolder.sizeView.setText(FileUtils.formatFileSize(fileInfo2.length()));
        String formatDate = dateFormat.format(fileInfo2.lastModified());
        videoViewHolder.dateView.setText(formatDate);

        // mark the file currently playing on the device
        selectedId = device.getPlayingPath();
        // When nothing is playing, meaning a null or empty path, every row hides its check.
        if (!TextUtils.isEmpty(selectedId)){
            if (fileInfo2.getPath().equals(selectedId)){
                videoViewHolder.checkIcon.setVisibility(View.VISIBLE);
                videoViewHolder.checkIcon.setImageDrawable(DensityUtils.tintDrawable(context.getResources().getDrawable(2131232143),context.getResources().getColor(2131099803)));
            }else {
                videoViewHolder.checkIcon.setVisibility(View.GONE);
            }
        }else {
            videoViewHolder.checkIcon.setVisibility(View.GONE);
        }

        // Set again on each bind; the listener keeps the file bound here.
        videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CastManager.getInstance().connectDevice(device, fileInfo2, new CastCallback() {
                    @Override
                    public void onSuccess() {
                        // Redraws every row so each reads the device's playing path anew.
                        notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.show(2131821333);
                    }
                });
            }
        });
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView dateView;
        public TextView sizeView;
        public ImageView checkIcon;

        /**
         * All views are found here once, so binding does no lookups.
         */
        public VideoViewHolder(View view){
            super(view);
            this.iconView = view.findViewById(2131297743);
            this.nameView = view.findViewById(2131297744);
            this.dateView = view.findViewById(2131297747);
            this.sizeView = view.findViewById(2131297746);
            this.checkIcon = view.findViewById(2131297745);
        }

    }

}
