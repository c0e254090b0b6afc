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

public class DlnaDeviceChooseMusicAdapter extends AbsSelectFileAdapter {
    private SimpleDateFormat dateFormat;
    private DlnaDevice device;

    /**
     * Rewritten on every bind; it holds only the value read for the last bound row.
     */
    private String selectedId;

    public DlnaDeviceChooseMusicAdapter(Context c, Handler h, DlnaDevice d){
        super(c,h);
        // Dates are shown as year-month-day with no time of day.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.device = d;
        // Loading begins as soon as the adapter is built, before any caller has attached it.
        loadAsync("music://",false);
    }

    @Override
    public DlnaDeviceChooseMusicAdapter.MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_ attributes on the layout's root are not applied.
        View view = LayoutInflater.from(context).inflate(2131493086, null);
        return new DlnaDeviceChooseMusicAdapter.MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only MusicViewHolder.
        DlnaDeviceChooseMusicAdapter.MusicViewHolder musicHolder = (DlnaDeviceChooseMusicAdapter.MusicViewHolder) holder;
        FileObject fileInfo2 = getItem(position);
        // A null item or device returns early, so a recycled row keeps whatever it last showed.
        if (fileInfo2 == null) {
            return;
        }
        if (device == null){
            return;
        }

        // mark the file currently playing on the device
        selectedId = device.getPlayingPath();
        // A null or empty playing path hides the check on every row.
        if (!TextUtils.isEmpty(selectedId)){
            if (fileInfo2.getPath().equals(selectedId)){
                musicHolder.checkIcon.setVisibility(View.VISIBLE);
                musicHolder.checkIcon.setImageDrawable(DensityUtils.tintDrawable(context.getResources().getDrawable(2131232143),context.getResources().getColor(2131099803)));
            }else {
                musicHolder.checkIcon.setVisibility(View.GONE);
            }
        }else {
            musicHolder.checkIcon.setVisibility(View.GONE);
        }

        IconLoader.loadIcon(fileInfo2, musicHolder.iconView);
        musicHolder.nameView.setText(fileInfo2.getName());
        musicHolder.sizeView.setText(FileUtils.formatFileSize(fileInfo2.length()));
        String formatDate = dateFormat.format(fileInfo2.lastModified());
        musicHolder.dateView.setText(formatDate);

        // The listener is replaced on each bind and captures this row's file, so a click always
        // casts the file bound last.
        musicHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CastManager.getInstance().connectDevice(device, fileInfo2, new CastCallback() {
                    @Override
                    public void onSuccess() {
                        // Rebinds all rows, which reads the playing path again.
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

    /**
     * Looks up all five views once, when the holder is created.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder{
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
        public ImageView checkIcon;

        public MusicViewHolder(View v){
            super(v);
            this.iconView = v.findViewById(2131297724);
            this.nameView = v.findViewById(2131297725);
            this.sizeView = v.findViewById(2131297727);
            this.dateView = v.findViewById(2131297728);
            this.checkIcon = v.findViewById(2131297726);

        }

    }
}
