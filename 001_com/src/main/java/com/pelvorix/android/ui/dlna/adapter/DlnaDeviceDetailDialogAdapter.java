/*
 * Feeds a dialog's RecyclerView for one DlnaDevice: a header row, the rows from buildInfoItems,
 * and a footer for non-local devices. The constructor reads isLocal and isOnline once; isLocal
 * fixes the row count and view types, while isOnline decides the info rows' colours and whether
 * they react to clicks. The header's close button and any click on an online info row call
 * OnCloseListener.close, and the first info row also starts DlnaDeviceFileSelectActivity and logs
 * a count. The footer is hidden when FeatureSettings holds true under the device's name.
 */
package com.pelvorix.android.ui.dlna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.DensityUtils;
import app.core.DlnaDevice;
import app.core.DlnaUtils;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.dialog.HelpDialog;

import java.util.ArrayList;
import java.util.List;

public class DlnaDeviceDetailDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and used by every bind for resources, dialogs and starting the activity.
     */
    public Context context;
    private OnCloseListener closeListener;
    public boolean isLocal;
    private String deviceName;
    private List<DeviceInfo> infoItems;
    private DlnaDevice device;
    private boolean isOnline;

    /**
     * device must not be null, since isLocal and isOnline are read from it at once. context is
     * assigned before buildInfoItems, which reads strings through it. Later changes to the
     * device's online state show only in a new adapter.
     */
    public DlnaDeviceDetailDialogAdapter(Context context, OnCloseListener listener, DlnaDevice device) {
        this.context = context;
        this.isLocal = device.isLocal();
        LayoutInflater.from(this.context);
        this.closeListener = listener;
        this.device = device;
        this.infoItems = buildInfoItems();
        this.deviceName = DlnaUtils.getLocalDeviceName();
        this.isOnline = device.isOnline();
    }

    /**
     * The title is the chosen device's name, while the summary is the local device's name from
     * DlnaUtils. The info button opens a HelpDialog without closing this dialog.
     */
    private void bindHeader(HeaderViewHolder holder) {
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeListener.close();
            }
        });
        holder.titleView.setText(device.getName());
        holder.infoButton.setImageDrawable(DensityUtils.tintDrawable(context.getResources().getDrawable(2131233222), context.getResources().getColor(2131100504)));
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HelpDialog(context).show();
            }
        });
        holder.summaryView.setText(deviceName);
    }

    private void bindInfoItem(final ItemViewHolder itemHolder, final int position) {
        // position 0 is the header, so items start at position 1
        if (infoItems == null || position > infoItems.size()) {
            return;
        }
        itemHolder.subtitleView.setText(infoItems.get(position - 1).subtitle);
        itemHolder.titleView.setText(infoItems.get(position - 1).title);
        // Online rows get tinted colours and a click handler; offline rows get another icon and
        // colours and no handler set here.
        if (isOnline) {
            itemHolder.subtitleView.setTextColor(context.getResources().getColor(2131100518));
            itemHolder.titleView.setTextColor(context.getResources().getColor(2131099803));
            itemHolder.iconView.setImageDrawable(DensityUtils.tintDrawable(context.getResources().getDrawable(2131230919), context.getResources().getColor(2131099803)));
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed before the activity starts.
                    closeListener.close();
                    // Only the first info row starts the file-selection screen and logs
                    // "connect_device_dialog_cast"; any other row just closes.
                    if (position == 1) {
                        DlnaDeviceFileSelectActivity.start(context, device);
                        StatisticsManager.getInstance().logCount("connect_device_dialog_cast");
                    }
                }
            });
        } else {
            itemHolder.iconView.setImageResource(2131231838);
            itemHolder.subtitleView.setTextColor(context.getResources().getColor(2131099810));
            itemHolder.titleView.setTextColor(context.getResources().getColor(2131099810));
        }
    }

    private void bindFooter(FooterViewHolder footerHolder) {
        if (!isLocal) {
            // Keyed by device name with a default of false, so the footer shows unless true has
            // been stored for that name.
            boolean isIgnored = FeatureSettings.getInstance().getBoolean(device.getName(), false);
            if (isIgnored) {
                footerHolder.container.setVisibility(View.GONE);
            } else {
                footerHolder.container.setVisibility(View.VISIBLE);
            }
        } else {
            footerHolder.container.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one entry, title and subtitle both from string resources; the row count follows this
     * list's size.
     */
    public List<DeviceInfo> buildInfoItems() {
        List<DeviceInfo> items = new ArrayList<>();
        items.add(new DeviceInfo(context.getString(2131820646), context.getString(2131821822)));
        return items;
    }

    @Override
    public int getItemCount() {
        // With the one entry from buildInfoItems, a local device gives 2 rows (header, item) and
        // any other gives 3 (header, item, footer).
        return isLocal ? infoItems.size() + 1 : infoItems.size() + 2;
    }

    // 0: header, 1: info item, 2: footer (only for non-local devices)
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (!isLocal && position == getItemCount() - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof ItemViewHolder) {
            bindInfoItem((ItemViewHolder) holder, position);
        } else if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields 0 to 2, so the default branch is not reached from it.
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(LayoutInflater.from(context).inflate(2131493112, parent, false));
            case 1:
                return new ItemViewHolder(LayoutInflater.from(context).inflate(2131493109, parent, false));
            case 2:
                return new FooterViewHolder(LayoutInflater.from(context).inflate(2131493110, parent, false));
            default:
                return null;
        }
    }

    /**
     * A title and subtitle pair for one info row; both fields are public and set only by the
     * constructor here.
     */
    public class DeviceInfo {
        public String title;
        public String subtitle;

        public DeviceInfo(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView closeButton;
        ImageView infoButton;
        TextView summaryView;

        /**
         * All four views are found once, at creation.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(2131297035);
            closeButton = itemView.findViewById(2131297031);
            infoButton = itemView.findViewById(2131297033);
            summaryView = itemView.findViewById(2131297040);
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(2131297045);
            subtitleView = itemView.findViewById(2131297044);
            iconView = itemView.findViewById(2131298242);
        }

    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(2131297000);
        }

    }

    /**
     * Called by the header's close button and by any click on an online info row; the dialog's
     * owner decides what closing does.
     */
    public interface OnCloseListener {
        void close();
    }
}
