/*
 * Screen for sharing files over the local network. It starts a file server and a hotspot helper,
 * receives their Wi-Fi, hotspot, client and server-state callbacks, and reflects them in a header
 * of texts, icons and buttons above a list of connected clients. Clicking the Wi-Fi row builds a
 * hotspot configuration and asks the helper to enable it, and clicking the hotspot row starts the
 * server. The two state callbacks share the hotspotActive and transferring flags so that neither
 * re-enables the rows while the other is still busy. When launched with selected files, reaching a
 * connected or hotspot-on state closes the screen, and finish may then pass the files to
 * LocalFileSharingActivity.
 */
package com.pelvorix.android.pop.app.network;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.R;

import com.pelvorix.android.pop.app.ESNetSettingActivity;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.utils.StatusBarUtils;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.dialog.WifiDetailDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;

import app.core.ExplorerMenuItem;
import app.core.WifiHotspotHelper;
import app.core.WifiStateReceiver;
import app.core.FileServer;
import app.core.ActivityHost;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The activity is every listener at once; onCreate passes it four times to the FileServer
 * constructor and once more to the hotspot helper.
 */
public class EsNetworkActivity extends HomeAsBackActivity implements WifiHotspotHelper.HotspotStateListener, FileServer.WifiListener, FileServer.ClientListener, FileServer.ServerStateListener {
    private LinearLayout wifiLayout;
    private LinearLayout hotspotLayout;
    private ImageView statusIcon;
    private ImageView stateIcon;
    /**
     * Null when launched without files. When non-null, the activity is in hand-off mode: the
     * connected and hotspot-on states call finish, and finish may start LocalFileSharingActivity
     * with these paths.
     */
    ArrayList<String> selectedFiles;
    /**
     * Read from the "play" extra and passed unchanged to LocalFileSharingActivity.
     */
    private boolean playAfter;
    private Button startButton;
    private Button stopButton;
    private Button wifiSettingsButton;
    private FileServer networkManager;
    private WifiHotspotHelper hotspotManager;
    private ListView clientList;
    private BaseAdapter adapter;
    /**
     * The config built by the last Wi-Fi row click, cleared in hotspot states 10 and 11. The
     * transferring flag is set by server state 3 and cleared by state 5; while it is set, hotspot
     * state 11 leaves the rows disabled.
     */
    WifiConfiguration hotspotConfig = null;    private boolean transferring = false;
    /**
     * Set by hotspot state 13 and cleared by state 11; while it is set, server state 5 does not
     * re-enable the rows.
     */
    private boolean hotspotActive = false;
    private WifiDetailDialog dialog;
    private TextView titleText;
    private TextView statusText;
    private TextView stateText;
    private TextView passwordText;
    private LayoutInflater inflater;
    
    /**
     * Needs inflater and networkManager already set, since the adapter reads the client count from
     * the manager as soon as it is attached.
     */
    private void initViews() {
        View root = this.inflater.inflate(2131493237, null);
        
        // The header is inflated detached from root and later added as a list header, so every
        // header view is looked up on topView rather than root.
        View topView = this.inflater.inflate(2131492972, null);
        
        setContentView(root);
        this.statusIcon = topView.findViewById(2131296551);
        this.stateIcon = topView.findViewById(2131299680);
        this.passwordText = topView.findViewById(2131296552);
        this.statusText = topView.findViewById(2131296553);
        this.stateText = topView.findViewById(2131299681);
        this.titleText = topView.findViewById(2131299682);
        // A click on this button turns the hotspot off; the button is made visible only in hotspot
        // state 13.
        this.startButton = topView.findViewById(2131297063);
        this.startButton.setBackgroundDrawable(ThemeManager.getInstance().getStateDrawable(2131232855, 2131232857));
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsNetworkActivity.this.hotspotManager.disableHotspot();
            }
        });
        // Stops the server; it is visible only while the server reports state 3.
        this.stopButton = topView.findViewById(2131297064);
        this.stopButton.setBackgroundDrawable(ThemeManager.getInstance().getStateDrawable(2131232855, 2131232857));
        this.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsNetworkActivity.this.networkManager.stopServer();
            }
        });
        this.wifiSettingsButton = topView.findViewById(2131299644);
        this.wifiSettingsButton.setBackgroundDrawable(ThemeManager.getInstance().getStateDrawable(2131232855, 2131232857));
        this.wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system wireless settings; this button is shown only when the hotspot
                // reports state 13 without a readable configuration.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EsNetworkActivity.this.startActivity(intent);
            }
        });
        this.wifiLayout = topView.findViewById(2131297295);
        this.wifiLayout.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // Clicks do nothing while the row is disabled, and
                                                   // the state callbacks keep it disabled while the
                                                   // hotspot or server is busy.
                                                   if (EsNetworkActivity.this.wifiLayout.isEnabled()) {
                                                       boolean autoStartHotpot = AppSettings.getInstance().isCustomHotspotEnabled();
                                                       String autoSSID = AppSettings.getInstance().getCustomHotspotSsid();
                                                       String autoPwd = AppSettings.getInstance().getCustomHotspotPassword();
                                                       // nextInt(10000) gives 0 to 9999, and values up to
                                                       // 999 get 1000 added, so id always has four digits:
                                                       // 42 becomes 1042, 999 becomes 1999, and 5000 is
                                                       // kept.
                                                       Random r = new SecureRandom();
                                                       int id = r.nextInt(10000);
                                                       if (id <= 999) {
                                                           id += 1000;
                                                       }

                                                       EsNetworkActivity.this.hotspotConfig = new WifiConfiguration();
                                                       // The saved SSID is used only when the custom
                                                       // hotspot is enabled and both the SSID and password
                                                       // are non-null; otherwise the name is the prefix
                                                       // plus id, such as the prefix followed by 1042.
                                                       if (autoStartHotpot && autoSSID != null && autoPwd != null) {
                                                           EsNetworkActivity.this.hotspotConfig.SSID = autoSSID;
                                                       } else {
                                                           EsNetworkActivity.this.hotspotConfig.SSID = FileServer.SSID_PREFIX + id;
                                                       }
                                                       // Bit 1 of allowedKeyManagement is
                                                       // WifiConfiguration.KeyMgmt.WPA_PSK and bit 0 of
                                                       // allowedAuthAlgorithms is AuthAlgorithm.OPEN, so
                                                       // the network is secured by preSharedKey.
                                                       EsNetworkActivity.this.hotspotConfig.allowedKeyManagement.set(1);

                                                       EsNetworkActivity.this.hotspotConfig.allowedAuthAlgorithms.set(0);
                                                       // Same condition as the SSID choice, so the name and
                                                       // key either both come from settings or are both
                                                       // generated.
                                                       if (autoStartHotpot && autoSSID != null && autoPwd != null) {
                                                           EsNetworkActivity.this.hotspotConfig.preSharedKey = autoPwd;
                                                       } else {
                                                           EsNetworkActivity.this.hotspotConfig.preSharedKey = randomHotspotKey(r);
                                                       }

                                                       // The config stays in hotspotConfig so that state 13
                                                       // can show it if the helper reports a different
                                                       // SSID.
                                                       EsNetworkActivity.this.hotspotManager.enableHotspot(EsNetworkActivity.this.hotspotConfig);
                                                   }
                                               }
                                           }
        );

        this.hotspotLayout = topView.findViewById(2131297297);
        // Starting the server is ignored while the row is disabled.
        this.hotspotLayout.setOnClickListener(v -> {
            if (EsNetworkActivity.this.hotspotLayout.isEnabled()) {
                EsNetworkActivity.this.networkManager.startServer();
            }
        });
        // Below Gingerbread the Wi-Fi row is hidden, and addMenuItems likewise skips its settings
        // entry there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            this.wifiLayout.setVisibility(View.GONE);
        }
        this.clientList = root.findViewById(2131297967);

        // Half a dp divider between client rows, with a color taken from resources.
        this.clientList.setDivider(new ColorDrawable(getResources().getColor(2131099781)));
        this.clientList.setDividerHeight(ScreenUtils.dpToPx(0.5F));
        // As a header, topView takes list position 0, which is why the item click subtracts 1
        // before asking for a client.
        this.clientList.addHeaderView(topView);
        // The adapter holds no data of its own: each call reads the count and rows from
        // networkManager, and onClientsChanged makes it read again.
        this.adapter = new BaseAdapter() {
            public int getCount() {
                return EsNetworkActivity.this.networkManager.getClientCount();
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // Each call makes a new holder and a newly inflated row, because createItemView
                // ignores convertView.
                ItemHolder holder = new ItemHolder();
                view = EsNetworkActivity.this.createItemView(convertView, holder);
                // info[0] is the title and info[1] the subtitle; a null subtitle keeps the
                // inflated text and icon.
                String[] info = EsNetworkActivity.this.networkManager.getClientInfo(position);
                holder.titleView.setText(info[0]);

                if (info[1] != null) {
                    holder.subtitleView.setText(info[1]);
                    // The subtitle is compared with a string resource to pick one of two icons,
                    // but the status check below sets the background in every branch, so the
                    // status decides the icon that is finally shown.
                    if (EsNetworkActivity.this.getString(2131822950).equals(info[1])) {
                        holder.statusIcon.setBackgroundResource(2131231673);
                    } else {
                        holder.statusIcon.setBackgroundResource(2131231672);
                    }
                }
                FileServer.WifiNetworkInfo networkInfo = EsNetworkActivity.this.networkManager.getClient(position);
                // Statuses 1, 2 and 3 each get their own icon, and any other value gets the
                // default one.
                if (networkInfo.getStatus() == 1) {
                    holder.statusIcon.setBackgroundResource(2131231668);
                } else if (networkInfo.getStatus() == 2) {
                    holder.statusIcon.setBackgroundResource(2131231669);
                } else if (networkInfo.getStatus() == 3) {
                    holder.statusIcon.setBackgroundResource(2131231670);
                } else {
                    holder.statusIcon.setBackgroundResource(2131231667);
                }

                return view;
            }
        };
        this.clientList.setAdapter(this.adapter);
        this.clientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                FileServer.WifiNetworkInfo networkInfo = EsNetworkActivity.this.networkManager.getClient(position - 1);
                // The dialog opens only when a client comes back for the shifted position; the
                // instance is kept in the dialog field.
                if (networkInfo != null) {
                    EsNetworkActivity.this.dialog = new WifiDetailDialog(EsNetworkActivity.this, EsNetworkActivity.this.networkManager, networkInfo);
                    EsNetworkActivity.this.dialog.show();
                }
            }
        }
        );
    }

    /**
     * Builds a 10-character key, each character from r.nextInt(32) over a 32-letter alphabet that
     * leaves out l, o, 0 and 1, giving 32^10 = 2^50 possible keys.
     */
    public static String randomHotspotKey(Random r) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(r.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Always inflates a new row and fills the holder's four views; the passed convertView is never
     * used.
     */
    private View createItemView(View convertView, ItemHolder holder) {
        View view = this.inflater.inflate(2131493722, null);
        holder.titleView = view.findViewById(R.id.message);
        holder.titleView.setTextColor(ThemeManager.getInstance().getPrimaryColor());
        holder.subtitleView = view.findViewById(2131299135);
        holder.subtitleView.setTextColor(ThemeManager.getInstance().getPrimaryColor());
        holder.iconView = view.findViewById(R.id.image);
        holder.statusIcon = view.findViewById(androidx.work.R.id.icon);
        return view;
    }

    /**
     * Starts the screen for a result with request code 1; onCreate reads the same "play" and
     * "files_selected" keys, and a null list starts it in normal mode.
     */
    public static void launch(ActivityHost host, ArrayList<String> files, boolean play) {
        Intent intent = new Intent();
        intent.setClass(host.getActivity(), EsNetworkActivity.class);
        intent.putExtra("play", play);
        intent.putStringArrayListExtra("files_selected", files);
        host.getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void onWifiStateChanged(WifiInfo wifiInfo, DetailedState state) {
        String ssid;
        
        // A null wifiInfo leaves the SSID null; it is only used after the null check below.
        ssid = wifiInfo != null ? FileServer.getDisplaySsid(wifiInfo.getSSID()) : null;
        // On CONNECTED the title shows the network name when wifiInfo and its SSID are present.
        if (state == DetailedState.CONNECTED) {
            if (wifiInfo != null && wifiInfo.getSSID() != null) {
                // Networks with the app's SSID prefix (WifiInfo quotes the name) show the formatted
                // SSID; other networks show the raw SSID.
                if (ssid.startsWith(FileServer.SSID_PREFIX)) {
                    this.titleText.setText(getString(2131821584) + ssid);
                    this.stateText.setText(2131823620);
                } else {
                    this.titleText.setText(getString(2131823625) + " " + wifiInfo.getSSID());
                    this.stateText.setText(2131823620);
                }
            }
            
            // In hand-off mode a Wi-Fi connection closes the screen, and finish then decides from
            // the header texts whether to start sharing.
            if (this.selectedFiles != null) {
                finish();
            }
        } else if (state == DetailedState.CONNECTING) {
            // CONNECTING, SCANNING, FAILED, IDLE and DISCONNECTING all show this same text; only
            // DISCONNECTED also resets the title, and states not listed leave both texts as they
            // are.
            this.stateText.setText(2131823641);
        } else if (state == DetailedState.DISCONNECTED) {
            this.titleText.setText(2131823622);
            this.stateText.setText(2131823641);
        } else if (state == DetailedState.OBTAINING_IPADDR) {
            this.stateText.setText(getString(2131822962));
        } else if (state == DetailedState.SCANNING) {
            this.stateText.setText(2131823641);
        } else if (state == DetailedState.AUTHENTICATING) {
            this.stateText.setText(getString(2131822982));
        } else if (state == DetailedState.FAILED) {
            this.stateText.setText(2131823641);
        } else if (state == DetailedState.IDLE) {
            this.stateText.setText(2131823641);
        } else if (state == DetailedState.DISCONNECTING) {
            this.stateText.setText(2131823641);
        }
    }

    @Override
    public void onClientsChanged() {
        // Makes the list ask networkManager again for the count and every row.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        // super.finish runs first. The hand-off then starts only if statusText or titleText begins
        // with particular string resources, so it depends on which texts the state callbacks wrote
        // last.
        super.finish();
        if (this.selectedFiles != null) {
            if (this.statusText.getText().toString().startsWith(getString(2131823614)) || this.titleText.getText().toString().startsWith(getString(2131823624))) {
                LocalFileSharingActivity.start(this, this.selectedFiles, this.playAfter);
            }
        }
    }

    @Override
    protected void addMenuItems(List<ExplorerMenuItem> menuList) {
        // The settings entry exists only on Gingerbread and later, the same cut-off that hides the
        // Wi-Fi row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ExplorerMenuItem item = new ExplorerMenuItem(2131233242, 2131821916);
            item.setClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(EsNetworkActivity.this, ESNetSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    EsNetworkActivity.this.startActivity(intent);
                    // Returning false reports the click as not consumed after the settings screen
                    // has been started.
                    return false;
                }
            });
            menuList.add(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before the managers start so that the failure path below can hand
        // the files over.
        super.onCreate(savedInstanceState);
        this.playAfter = getIntent().getBooleanExtra("play", false);
        this.selectedFiles = getIntent().getStringArrayListExtra("files_selected");
        this.inflater = ThemedLayoutInflater.from(this);

        // One try covers both constructors and both start calls, so a failure in any of the four
        // goes to the fallback.
        try {
            this.networkManager = new FileServer(this, this, this, this);
            this.networkManager.start();
            this.hotspotManager = new WifiHotspotHelper(this, this);
            this.hotspotManager.start();
        } catch (Exception e) {
            // In hand-off mode, a failure sends the files straight to local sharing; otherwise a
            // long toast explains the failure.
            if (this.selectedFiles != null) {
                LocalFileSharingActivity.start(this, this.selectedFiles, this.playAfter);
            } else {
                ToastUtils.show(this, 2131823633, Toast.LENGTH_LONG);
            }
            // super.finish skips the file hand-off in finish; onCreate then returns without
            // building the views.
            super.finish();
            return;
        }

        // Title, views and background are set only on success, since the failure path returns
        // before this point.
        setTitle(2131821588);
        initViews();
        getWindow().setBackgroundDrawableResource(2131233011);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Each stop has its own try, so a manager that was never created or a stop that throws
        // does not keep the other one from stopping.
        try {
            this.networkManager.stop();
        } catch (Exception e) {
        }
        
        try {
            this.hotspotManager.stop();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatusBarUtils.update(this);
    }

    /**
     * Holds the four views of one row; it is filled for each new row and is not stored on the
     * view.
     */
    private class ItemHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        ImageView statusIcon;

        ItemHolder() {
        }
    }

    @Override
    public void onHotspotStateChanged(int newState) {
        // State 12 disables both rows, hides the start and settings buttons, and shows a waiting
        // text.
        if (newState == 12) {
            this.wifiLayout.setEnabled(false);
            this.hotspotLayout.setEnabled(false);
            this.statusText.setText(getString(2131823617));
            this.passwordText.setText(2131822980);
            this.startButton.setVisibility(View.GONE);
            this.wifiSettingsButton.setVisibility(View.GONE);
            this.statusIcon.setImageResource(2131231670);
        } else if (newState == 13) {
            // Marks the hotspot active, which stops server state 5 from re-enabling the rows.
            this.hotspotActive = true;
            this.wifiLayout.setEnabled(false);
            this.hotspotLayout.setEnabled(false);
            WifiConfiguration config = this.hotspotManager.getHotspotConfiguration();
            
            if (config != null) {
                // If this screen built a config and the helper reports a different SSID, the
                // locally built config is shown instead.
                if (this.hotspotConfig != null && !this.hotspotConfig.SSID.equals(config.SSID)) {
                    config = this.hotspotConfig;
                }
                
                // Prefixed names use the labels for the app's own hotspot; the custom-enabled and
                // other branches show the same texts.
                if (config.SSID.startsWith(FileServer.SSID_PREFIX)) {
                    this.statusText.setText(getString(2131823615) + config.SSID);
                    this.passwordText.setText(getString(2131823616) + config.preSharedKey);
                } else if (AppSettings.getInstance().isCustomHotspotEnabled()) {
                    this.statusText.setText(getString(2131823640) + " " + config.SSID);
                    this.passwordText.setText(getString(2131823629) + config.preSharedKey);
                } else {
                    this.statusText.setText(getString(2131823640) + " " + config.SSID);
                    this.passwordText.setText(getString(2131823629) + config.preSharedKey);
                }
            } else {
                // With no readable config the toast appears only when a custom hotspot is enabled,
                // and the settings button lets the user check the hotspot by hand.
                if (AppSettings.getInstance().isCustomHotspotEnabled()) {
                    ToastUtils.show(this, 2131823628, Toast.LENGTH_LONG);
                }
                
                this.statusText.setText(2131823627);
                this.passwordText.setText("");
                this.wifiSettingsButton.setVisibility(View.VISIBLE);
            }
            
            // Shows the button that turns the hotspot off.
            this.startButton.setVisibility(View.VISIBLE);
            // In hand-off mode the screen closes once the hotspot is on.
            if (this.selectedFiles != null) {
                finish();
            }
            this.statusIcon.setImageResource(2131231670);
        } else if (newState == 10) {
            // State 10 drops the built config and keeps both rows disabled.
            this.hotspotConfig = null;
            this.wifiLayout.setEnabled(false);
            this.hotspotLayout.setEnabled(false);
            this.passwordText.setText(2131822979);
            this.statusText.setText(2131823612);
            this.startButton.setVisibility(View.GONE);
            this.wifiSettingsButton.setVisibility(View.GONE);
            this.statusIcon.setImageResource(2131231670);
        } else if (newState== 11) {
            this.hotspotConfig = null;
            this.hotspotActive = false;
            // The rows come back only if no transfer is running; otherwise server state 5
            // re-enables them later.
            if (!this.transferring) {
                this.wifiLayout.setEnabled(true);
                this.hotspotLayout.setEnabled(true);
            }
            this.startButton.setVisibility(View.GONE);
            this.wifiSettingsButton.setVisibility(View.GONE);
            this.statusText.setText(2131821579);
            this.passwordText.setText(2131821580);
            this.statusIcon.setImageResource(2131231671);
        }
    }

    @Override
    public void onServerStateChanged(int newState) {
        // States 1 and 2 disable both rows and hide the stop button.
        if (newState== 1 || newState== 2) {
            this.hotspotLayout.setEnabled(false);
            this.wifiLayout.setEnabled(false);
            this.titleText.setText(2131823637);
            this.stateText.setText(2131823638);
            this.stopButton.setVisibility(View.GONE);
            this.stateIcon.setImageResource(2131231673);
        } else if (newState == 3) {
            // State 3 marks a transfer, which keeps hotspot state 11 from re-enabling the rows,
            // and shows the stop button.
            this.transferring = true;
            this.hotspotLayout.setEnabled(false);
            this.wifiLayout.setEnabled(false);
            this.titleText.setText(2131823622);
            this.stateText.setText(2131823632);
            this.stopButton.setVisibility(View.VISIBLE);
            this.stateIcon.setImageResource(2131231673);
        } else if (newState == 4) {
            // State 4 keeps the rows disabled and shows its own title and state texts.
            this.hotspotLayout.setEnabled(false);
            this.wifiLayout.setEnabled(false);
            this.titleText.setText(2131823618);
            this.stateText.setText(2131823619);
            this.stopButton.setVisibility(View.GONE);
            this.stateIcon.setImageResource(2131231673);
        } else if (newState == 5) {
            this.transferring = false;
            // After a transfer the rows come back only if the hotspot is not active, which mirrors
            // the check in hotspot state 11.
            if (!this.hotspotActive) {
                this.hotspotLayout.setEnabled(true);
                this.wifiLayout.setEnabled(true);
            }
            
            this.titleText.setText(2131823622);
            this.stateText.setText(2131823623);
            this.stopButton.setVisibility(View.GONE);
            this.stateIcon.setImageResource(2131231672);
        }
    }
}
