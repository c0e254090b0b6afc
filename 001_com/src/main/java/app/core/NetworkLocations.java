package app.core;

import android.content.Context;
import android.os.Build;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.impl.adb.AdbConnector;

import java.util.ArrayList;

public class NetworkLocations extends LabeledListItem {
    public NetworkLocations() {
        super(2131233169, 3);
    }

    @Override
    public String getKey() {
        return "Device";
    }

    @Override
    public void initChildren() {
        Context applicationContext = FexApplication.getInstance().getApplicationContext();
        // The entry list is replaced on every load.
        this.children = new ArrayList<>();
        addChildIfVisible(new PathMenuEntry(2131233058, applicationContext.getString(2131822375), "mynetwork://"));
        // SMB, net disk and remote are opt-out through hide flags, while Bluetooth and file send
        // are opt-in through show flags.
        if (!AppFlags.hideSmb) {
            addChildIfVisible(new PathMenuEntry(2131233068, applicationContext.getString(2131822103), "smb://"));
        }
        if (!AppFlags.hideNetDisk) {
            addChildIfVisible(new PathMenuEntry(2131233055, applicationContext.getString(2131821150), "net://"));
        }
        addChildIfVisible(new PathMenuEntry(2131233062, applicationContext.getString(2131822097), "ftp://"));
        if (AdbConnector.isSupported()) {
            addChildIfVisible(new PathMenuEntry(2131233087, applicationContext.getString(2131822091), "adb://"));
        }
        if (AppFlags.showBluetooth) {
            addChildIfVisible(new PathMenuEntry(2131233050, applicationContext.getString(2131822094), "bt://"));
        }
        if (!AppFlags.hideRemote) {
            addChildIfVisible(new PathMenuEntry(2131233077, applicationContext.getString(2131821638), "remote://"));
        }
        // N_MR1 is API 25, so this entry is offered only below it; it is an action keyed
        // "l_net_manager" rather than a path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && !AppFlags.hideNetManager) {
            addChildIfVisible(new OpenNetworkAction(MenuEntry.loadTintedIcon(2131233059), applicationContext.getString(2131820825), "l_net_manager"));
        }
        if (AppFlags.showFileSend) {
            addChildIfVisible(new PathMenuEntry(2131233082, applicationContext.getString(2131823264), "filesend://"));
        }
    }
}
