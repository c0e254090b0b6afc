package com.pelvorix.android.ui.dialog;

import android.content.Context;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How to share a Mac's folders over SMB, opened from the help link of the LAN server dialog; from
 * names the screen it was opened on, for the statistics.
 */
public class SmbHelpDialog {
    private final AppDialog dialog;

    public SmbHelpDialog(Context context, String from) {
        dialog = new AppDialog.Builder(context).setTitle(R.string.smb_mac_help)
                .setMessage(R.string.smb_mac_help_text)
                .setConfirmButton(R.string.search_ok, null).create();
        JSONObject data = new JSONObject();
        try {
            data.put("from", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsManager.getInstance().logRawEvent("SMB2_machelp_show", data);
    }

    public void show() {
        dialog.show();
    }
}
