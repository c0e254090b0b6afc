/*
 * Keeps an in-memory list of DlnaDevice entries and shows it in a RecyclerView in one of two
 * layouts, chosen once by the type passed to the constructor. Callers add, replace or remove
 * devices through addOrUpdateDevice and removeDeviceAndNotify, which find entries by equals
 * through indexOf and send the matching per-item RecyclerView notifications unless told not to.
 * onCreateViewHolder picks the holder class from that adapter-wide type, and onBindViewHolder
 * fills it from the device at the position and forwards clicks to the registered listener. The
 * title shown in the first layout is read once, at construction.
 */
package com.pelvorix.android.ui.dlna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.DlnaDevice;
import app.core.DlnaUtils;

import java.util.ArrayList;
import java.util.List;

public class DlnaDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    /**
     * The adapter's only data; getDevices hands out this same list, so changes made through it
     * send no notifications.
     */
    private List<DlnaDevice> devices;
    private OnItemClickListener itemClickListener;

    // 0: device chooser grid, 1: device list
    private int viewType;
    /**
     * Read once from DlnaUtils.getLocalDeviceName in the constructor; a later change is only seen
     * by a new adapter.
     */
    private String title;

    /**
     * The type should be 0 or 1; any other value makes onCreateViewHolder return null.
     */
    public DlnaDeviceAdapter(Context context, int type) {
        this.inflater = LayoutInflater.from(context);
        this.devices = new ArrayList<>();
        this.viewType = type;
        this.title = DlnaUtils.getLocalDeviceName();
    }

    public int addDevice(DlnaDevice device) {
        return addOrUpdateDevice(device, true);
    }

    /**
     * Returns the device's position: an equal entry is replaced in place, otherwise the device is
     * appended. With [A, B], passing B' equal to B replaces index 1 and returns 1, while a new C
     * returns 2. When updateUI is false the caller must notify the adapter itself before the next
     * layout.
     */
    public int addOrUpdateDevice(DlnaDevice device, boolean updateUI) {
        int index = devices.indexOf(device);
        if (index != -1) {
            devices.set(index, device);
            if (updateUI) {
                notifyItemChanged(index);
            }
        } else {
            devices.add(device);
            index = devices.size() - 1;
            if (updateUI) {
                notifyItemInserted(index);
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public List<DlnaDevice> getDevices() {
        return devices;
    }

    /**
     * Returns null for -1, as from indexOfDevice on a missing device, or for any index at or past
     * the end. The read holds the list's own monitor.
     */
    public DlnaDevice getDevice(int index) {
        DlnaDevice device = null;
        synchronized (devices) {
            if (index != -1 && index < devices.size()) {
                device = devices.get(index);
            }
        }

        return device;
    }

    public int indexOfDevice(DlnaDevice device) {
        return devices.indexOf(device);
    }

    public int removeDevice(DlnaDevice device) {
        return removeDeviceAndNotify(device, true);
    }

    /**
     * Returns the removed device's former position, or -1 when it was absent. Later rows shift
     * down by one, so they are rebound to refresh the position their click listeners captured.
     * With 5 devices, removing index 1 leaves 4 and count = 4 - 1 = 3, which rebinds positions 1
     * to 3; removing the last device gives count 0 and no range call.
     */
    public int removeDeviceAndNotify(DlnaDevice device, boolean updateUI) {
        int index = devices.indexOf(device);
        if (index != -1) {
            devices.remove(index);
            if (updateUI) {
                notifyItemRemoved(index);
                int count = devices.size() - index;
                if (count > 0) {
                    notifyItemRangeChanged(index, count);
                }
            }
        }
        return index;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The instanceof checks mean a holder of the other class is left unbound rather than cast.
        if (viewType == 0) {
            if (holder instanceof ChooseDeviceViewHolder) {
                ChooseDeviceViewHolder cHolder = (ChooseDeviceViewHolder) holder;
                cHolder.titleView.setText(title);
                cHolder.deviceName.setText(devices.get(position).getName());
            }
        } else if (viewType == 1) {
            if (holder instanceof ViewHolder){
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.iconView.setImageResource(2131231728);
                viewHolder.nameView.setText(devices.get(position).getName());

                if (devices.get(position).isSelected()){
                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.checkIcon.setVisibility(View.GONE);
                }
            }

        }

        // A listener set after a row was bound reaches that row only when it is bound again. Each
        // bound row also asks for focus.
        if (itemClickListener != null) {
            holder.itemView.requestFocus();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position captured at bind time, not the holder's current one;
                    // removeDeviceAndNotify rebinds shifted rows for this reason.
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the field, not the parameter: getItemViewType is not overridden, so the parameter
        // is always 0.
        if (this.viewType == 0){
            View view = inflater.inflate(2131493096, parent,false);
            ChooseDeviceViewHolder holder = new ChooseDeviceViewHolder(view);
            holder.deviceName = view.findViewById(2131296800);
            holder.titleView = view.findViewById(2131296801);
            return holder;
        }else if (this.viewType == 1){
            View view = inflater.inflate(2131493317,parent,false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.iconView = view.findViewById(2131297006);
            viewHolder.nameView = view.findViewById(2131297007);
            viewHolder.checkIcon = view.findViewById(2131297004);

            return viewHolder;
        }

        return null;
    }

    /**
     * Gets the clicked row's view and its position from the last bind.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Its views are filled in by onCreateViewHolder, not by this constructor.
     */
    public class ChooseDeviceViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView deviceName;
        public ChooseDeviceViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameView;
        ImageView checkIcon;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }
}
