/*
 * Navigation entry with the SMB2 lock icon and the Wi-Fi lock description, identified by key
 * "Wlan", lock key "lock_SMB2" and type 0.
 */
package app.core;

import com.pelvorix.android.pop.R;

public class WifiLockSmb2Item extends NavGroup {

    public WifiLockSmb2Item() {
        super(R.drawable.nav_lock_smb2, R.string.description_network_lock_wifi);
    }

    @Override
    public void execute() {
    }

    @Override
    public String getKey() {
        return "Wlan";
    }

    @Override
    public String getLockKey() {
        return "lock_SMB2";
    }

    @Override
    public int getType() {
        return 0;
    }
}
