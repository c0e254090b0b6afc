/*
 * Shows the DLNA devices found by a DlnaDeviceSearch as a grid with a header row, plus a panel
 * naming the cast device while it is connected. initViews wires the views and then starts the
 * search. The search listener's callbacks add, update or remove rows in DlnaDeviceAdapter while
 * holding its lock, and report each change through the HeaderAndFooterAdapter that wraps it. The
 * order in initViews matters, because the header, info panel and adapters must exist before the
 * list and the search use them. Pausing stops the search, and a rescan clears the list and
 * restarts it.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.dlna.CastManager;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.adapter.DlnaDeviceAdapter;
import com.pelvorix.android.ui.dlna.dialog.DlnaDeviceDetailDialog;
import com.pelvorix.android.ui.view.HeaderAndFooterAdapter;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;

import app.core.DlnaDevice;
import app.core.DlnaDeviceSearch;
import app.core.DlnaUtils;
import app.core.FileBrowserHost;

import java.text.MessageFormat;

/**
 * The info panel follows CastManager's current device, not anything picked in the grid; tapping a
 * grid cell only opens a detail dialog.
 */
public class DlnaDeviceGridView extends FileGridViewWrapper {

    private RecyclerView deviceList;
    private TextView ipAddressView;
    private TextView statusView;
    private RelativeLayout infoPanel;
    private View headerView;
    private View emptyView;
    /**
     * Created and started once in initViews, stopped in onPause, and restarted with restart(true)
     * by the scan button.
     */
    private DlnaDeviceSearch dlnaSearcher;
    private DlnaDeviceSearch.DeviceSearchListener searchListener;
    private Button castButton;
    private TextView deviceNameView;
    /**
     * Inflated once and attached as a footer of headerAdapter only when a search ends with no
     * devices; refreshHeader detaches it again.
     */
    private View placeholderView;
    private ImageView placeholderImage;
    private TextView placeholderText;
    private GridLayoutManager gridLayoutManager;

    public DlnaDeviceGridView(Activity activity, FileBrowserHost host, Callbacks callbacks) {
        super(activity, host, callbacks);
    }

    @Override
    protected void initViews() {
        deviceList = (RecyclerView) findView(R.id.device_list);

        // initHeader must run before setupDeviceList, which adds headerView as the list header,
        // and initButtons must run before hideInfoPanel, since initButtons is what finds
        // infoPanel.
        initEmptyView();
        initHeader();
        initButtons();

        hideInfoPanel();
        initPlaceholder();
        setupDeviceList();
        // The search starts last because its callbacks touch deviceAdapter, headerAdapter and
        // placeholderView, all of which must already exist.
        initSearcher();
    }

    protected void initPlaceholder() {
        placeholderView = View.inflate(context, R.layout.empty_view, null);
        placeholderImage = (ImageView) placeholderView.findViewById(R.id.empty_image_view);
        placeholderImage.setImageResource(R.drawable.empty_folder);
        placeholderText = (TextView) placeholderView.findViewById(R.id.empty_text_view);
        placeholderText.setText(R.string.no_devices);
    }

    private void hideInfoPanel() {
        if (infoPanel != null) {
            infoPanel.setVisibility(View.GONE);
        }
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Wraps deviceAdapter so the header sits before the device rows; positions taken from
     * deviceAdapter are reported to it through its Offset notifiers.
     */
    private HeaderAndFooterAdapter headerAdapter;

    private DlnaDeviceAdapter deviceAdapter;

    protected void setupDeviceList() {

        gridLayoutManager = createLayoutManager();

        deviceList.setLayoutManager(gridLayoutManager);
        deviceAdapter = new DlnaDeviceAdapter(context, 1);
        deviceAdapter.setOnItemClickListener(new DlnaDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Taps do nothing when CommonUtils reports an emulator; otherwise a position with
                // no device is ignored and a found device opens its detail dialog.
                if (!CommonUtils.isEmulator()) {
                    if (deviceAdapter != null) {
                        DlnaDevice device = deviceAdapter.getDevice(pos);
                        if (device == null) {
                            return;
                        }
                        showDeviceDetail(device);
                    }
                }
            }
        });
        headerAdapter = new HeaderAndFooterAdapter(deviceAdapter);
        headerAdapter.addHeader(headerView);
        deviceList.setAdapter(headerAdapter);
        headerAdapter.notifyDataSetChanged();
    }

    private void initButtons() {
        castButton = (Button) findView(R.id.cast_button);
        castButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current device in CastManager the tap does nothing; otherwise it opens
                // the file picker for that device.
                DlnaDevice curDevice = CastManager.getInstance().getCurrentDevice();
                if (curDevice != null) {
                    DlnaDeviceFileSelectActivity.start(context, curDevice);
                }
            }
        });

        deviceNameView = (TextView) findView(R.id.deviceNameView);

        infoPanel = (RelativeLayout) findView(R.id.info_panel);
    }

    private void initSearcher() {
        searchListener = new DlnaDeviceSearch.DeviceSearchListener() {
            @Override
            public void onDeviceLost(DlnaDevice device) {
                // Runs the listener's own handling first, then drops the row and rechecks the info
                // panel.
                super.onDeviceLost(device);
                onDeviceRemoved(device);

            }

            @Override
            public void onDeviceChanged(DlnaDevice device) {
                onDeviceUpdated(device);
                refreshHeader();
            }

            @Override
            public void onSearchFinished() {
                // The lock on deviceAdapter keeps the count from changing under another callback
                // between the check and the footer change: zero devices shows the placeholder, and
                // any other count removes it.
                hideEmptyView();
                if (deviceAdapter != null) {
                    synchronized (deviceAdapter) {
                        if (deviceAdapter.getItemCount() == 0) {
                            showPlaceholder();
                        } else {
                            refreshHeader();
                        }
                    }
                }
            }

            @Override
            public void onSearchStarted() {
                // A new search shows the empty view, hides the info panel and removes any
                // placeholder left from the previous search.
                showEmptyView();
                hideInfoPanel();

                refreshHeader();
            }

        };
        dlnaSearcher = new DlnaDeviceSearch(searchListener);
        dlnaSearcher.start();
    }

    private void initHeader() {
        headerView = View.inflate(context, R.layout.dlna_device_header, null);
        ipAddressView = (TextView) headerView.findViewById(R.id.ipAddressView);
        statusView = (TextView) headerView.findViewById(R.id.statusView);

        refreshIpText();
        // The status is the cur_status string followed directly by CastManager's device name, set
        // once here and not updated by later events.
        statusView.setText(context.getString(R.string.cur_status) + CastManager.getInstance().getDeviceName());

        TextView scanningButton = (TextView) headerView.findViewById(R.id.scanningButton);
        scanningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rescan clears the device list in place and notifies before restarting the
                // search, so stale rows vanish before new results arrive; the scan is logged even
                // when deviceAdapter is null.
                if (deviceAdapter != null) {
                    showEmptyView();
                    refreshHeader();
                    hideInfoPanel();
                    synchronized (deviceAdapter) {
                        deviceAdapter.getDevices().clear();
                        headerAdapter.notifyDataSetChanged();

                        if (dlnaSearcher != null) {
                            dlnaSearcher.restart(true);
                        }
                    }
                }

                StatisticsManager.getInstance().logCount("cast_page_scan");
            }
        });
    }

    private void initEmptyView() {
        emptyView = findView(R.id.empty_content_view);
    }

    private void showDeviceDetail(DlnaDevice device) {
        if (device != null) {
            new DlnaDeviceDetailDialog(context, device).show();
        }
    }

    private void onDeviceRemoved(DlnaDevice device) {
        if (deviceAdapter != null) {
            synchronized (deviceAdapter) {
                // A result of -1 means no row was removed, so nothing is notified; the connection
                // state is still rechecked, so the lost device hides the panel if it is the
                // current one and reports itself disconnected.
                int pos = deviceAdapter.removeDeviceAndNotify(device, false);
                if (pos != -1) {
                    headerAdapter.notifyItemRemovedOffset(pos);
                }
            }
        }
        updateConnectionState(device);
    }

    private void showInfoPanel() {
        if (infoPanel != null) {
            infoPanel.setVisibility(View.VISIBLE);
        }
    }

    protected void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showDeviceName(DlnaDevice device) {
        showInfoPanel();
        if (deviceNameView != null) {
            // connect_device_msg is a MessageFormat pattern whose first argument receives the
            // device name.
            String allDevcie = MessageFormat.format(context.getString(R.string.connect_device_msg), device.getName());
            deviceNameView.setText(allDevcie);
        }
    }

    private void updateConnectionState(DlnaDevice device) {
        // Only events about CastManager's current device change the panel: connected shows its
        // name and disconnected hides it; a null on either side or any other device leaves the
        // panel as it is.
        DlnaDevice curDevice = CastManager.getInstance().getCurrentDevice();
        if (curDevice != null && device != null) {
            if (device.equals(curDevice)) {
                boolean isConnectedState = device.isConnected();
                if (isConnectedState) {
                    showDeviceName(device);
                } else {
                    hideInfoPanel();
                }
            }
        }
    }

    private void onDeviceUpdated(DlnaDevice device) {
        if (deviceAdapter != null) {
            synchronized (deviceAdapter) {
                // The index is read before addOrUpdateDevice so the two can be compared. Equal
                // indices (say both 2) mean an existing row changed in place, while a differing
                // pair means a row now sits at curPos and is reported as an insertion there. A
                // curPos of -1 sends no notice.
                int prePos = deviceAdapter.indexOfDevice(device);
                int curPos = deviceAdapter.addOrUpdateDevice(device, false);

                if (curPos != -1) {
                    if (prePos == curPos) {
                        headerAdapter.notifyItemChangedOffset(curPos);
                    } else {
                        headerAdapter.notifyItemInsertedOffset(curPos);
                    }
                }
            }
        }
        // The local IP is read again on each device change, so the header follows network changes.
        refreshIpText();
        updateConnectionState(device);

    }

    private void refreshIpText() {
        if (ipAddressView != null) {
            String text = DlnaUtils.getLocalIpAddress();
            ipAddressView.setText(context.getString(R.string.ip_address) + text);
        }
    }

    public void onFileCountChanged(int count) {
    }

    /**
     * Only detaches the placeholder footer; it is how callers clear the no-devices message.
     */
    protected void refreshHeader() {
        headerAdapter.removeFooterView(placeholderView);
    }

    @Override
    public String getHomePath() {
        return "dlna_device://";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlna_device_list_view;
    }

    @Override
    protected void loadContent(FileObject path, TypedMap args) {
        // Ignores the path and arguments, since the rows come from the device search; loading only
        // records a page view.
        StatisticsManager.getInstance().logCount("cast_page_show");
    }

    protected void onPrepareFooter() {
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops discovery while paused; onResume here does not start it again.
        if (dlnaSearcher != null) {
            dlnaSearcher.stop();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Passing the current device to updateConnectionState always matches it against itself, so
        // the panel is set from that device's own connected flag.
        DlnaDevice device = CastManager.getInstance().getCurrentDevice();
        updateConnectionState(device);
        refreshIpText();
    }

    protected void showPlaceholder() {
        headerAdapter.addFooterView(placeholderView, true);
    }
}
