/*
 * Reports through Analytics whether any package from a fixed list of names is installed on the
 * device. checkAndReport does the work on a new background thread. The first call checks straight
 * away, and later calls check again only when at least 14 days have passed since the timestamp
 * stored in AppSettings. The timestamp is saved after each check whether or not a package was
 * found, so a timestamp of 0 means no check has run yet.
 */
package com.pelvorix.android.util;

import android.content.Context;

import app.core.Analytics;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.utils.AppUtils;

public class SenderAppChecker {
    /**
     * Some names appear twice. The lookup stops at the first installed match, so repeats only cost
     * an extra check when nothing is found.
     */
    private String [] senderPackages = {
            "com.lenovo.anyshare.gps",
            "cn.xender",
            "com.fshareapps.android",
            "com.fw.appshare",
            "com.estmob.android.sendanywhere",
            "com.appshare.shrethis.appshare",
            "my.mobi.android.apps4u.btfiletransfer",
            "com.fshareapps.android",
            "com.asus.sharerim",
            "com.dewmobile.kuaiya.play",
            "com.cmcm.transfer",
            "com.floriandraschbacher.fastfiletransfer",
            "it.medieval.blueftp",
            "com.smarterdroid.wififiletransfer",
            "com.rhmsoft.fm",
            "com.mobomarket.share",
            "com.newpower.apkmanager",
            "pankdroid.firstproject",
            "com.appattitude.shareapp",
            "com.onegogo.explorer",
            "com.cshare.tools",
            "com.yschi.MyAppSharer",
            "com.estmob.android.sendanywhere",
            "com.delitestudio.filetransferfree",
            "nz.intelx.send.lite",
            "com.youchy.android.sendmy",
            "com.maineavtech.android.grasshopper",
            "com.phototransfer",
            "com.infinix.xshare",
            "com.simpleapp.shareapps",
            "com.sonymobile.xperiatransfermobile",
            "com.lenovo.anyshare.cloneit",
    };

    public void checkAndReport(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (getLastCheckDate(context) == 0) {
                    if (hasSenderAppInstalled()) {
                        Analytics.getInstance().logEvent("sender", "compete", true);
                    }
                    saveLastCheckDate(context, System.currentTimeMillis());
                } else {
                    long date = getLastCheckDate(context);
                    // Whole days come from integer division, so 13 days and 23 hours gives 13 and
                    // skips the check. A clock set back makes diff negative, which also skips it.
                    long diff = System.currentTimeMillis() - date;
                    // re-check at most every 14 days
                    if ((diff/(1000*60*60*24)) >= 14) {
                        try {
                            if (hasSenderAppInstalled()) {
                                Analytics.getInstance().logEvent("sender", "compete", true);
                            }
                            saveLastCheckDate(context, System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    public long getLastCheckDate(Context context) {
        return AppSettings.getInstance().getLong("check_senderapp_currentDate", 0L);
    }

    /**
     * Returns true on the first installed package in list order, and false only after every name
     * has been tried.
     */
    public boolean hasSenderAppInstalled() {
        for (int i = 0; i < senderPackages.length; i++) {
            boolean installed = AppUtils.isAppInstalled(senderPackages[i]);
            if (installed) {
                return true;
            }
        }
        return false;
    }

    public void saveLastCheckDate(Context context, long date) {
        AppSettings.getInstance().putLong("check_senderapp_currentDate", date);
    }
}
