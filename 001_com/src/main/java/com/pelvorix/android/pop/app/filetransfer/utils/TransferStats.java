/*
 * Builds analytics events for the file-transfer screens. Each public method fills a JSONObject
 * with an "action" key and a few details, then hands it to StatisticsManager under the event name
 * "transfer". A JSONException drops the event silently. Many events add an "isAP" flag, which is
 * true when HotspotManager returns a hotspot configuration at the time of logging. File events
 * record only the extension, and only for files, not folders.
 */
package com.pelvorix.android.pop.app.filetransfer.utils;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.HotspotManager;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import app.core.DeviceInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferStats {

    /**
     * Records only where the screen was reached from.
     */
    public static void logCcid(String from) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "ccid");
            json.put("from", from);
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }

    public static void logClickSend(List<FileObject> sendFiles) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "clcsd");
            // A null list counts as 0 files rather than causing a failure.
            json.put("count", sendFiles == null ? 0 : sendFiles.size());
            WifiConfiguration hotspotConfig = HotspotManager.getHotspotConfig();
            json.put("isAP", hotspotConfig != null);
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }

    public static void logClickDevice(DeviceInfo deviceInfo) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "clcdev");
            // deviceInfo must not be null; its name is sent as it is.
            json.put("device", deviceInfo.name);
            // True if the chosen peer is itself an access point or this device currently has a
            // hotspot configuration.
            json.put("isAP", deviceInfo.isAp || HotspotManager.getHotspotConfig() != null);
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }

    /**
     * The reason goes under "reas" and the peer under "device". Unlike logConnectSuccess, there is
     * no fallback for an empty device.
     */
    public static void logConnectFailed(String reason, String device) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "connect");
            json.put("state", "failed");
            json.put("device", device);
            json.put("reas", reason);
            WifiConfiguration hotspotConfig = HotspotManager.getHotspotConfig();
            json.put("isAP", hotspotConfig != null);
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }

    public static void logConnectSuccess(String device) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "connect");
            json.put("state", "suc");
            // A null or empty device becomes "unknown", so the field always has a value.
            if (TextUtils.isEmpty(device)) {
                device = "unknown";
            }
            json.put("device", device);
            WifiConfiguration hotspotConfig = HotspotManager.getHotspotConfig();
            json.put("isAP", hotspotConfig != null);
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }

    public static void logCreateHotspot(String result) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "crehs");
            json.put("result", result);
            // Model and SDK version are added only for the result "hsfai": that result gives four
            // keys, and any other result gives two.
            if ("hsfai".equals(result)) {
                json.put("model", com.pelvorix.android.pop.DeviceInfo.getModel());
                json.put("version", com.pelvorix.android.pop.DeviceInfo.getSdkVersion());
            }
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }

    /**
     * For a folder, isFolder is true and no "ext" key is written. For a file, "ext" holds
     * FileUtils.getFileExtension(path). "reas" carries the numeric reason code unchanged.
     */
    public static void logReceiveFailed(String path, boolean isDir, int reason) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "recfai");
            json.put("isFolder", isDir);
            if (!isDir) {
                json.put("ext", FileUtils.getFileExtension(path));
            }
            json.put("reas", reason);
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Same fields as logReceiveFailed, without the reason.
     */
    public static void logReceiveSuccess(String path, boolean isDir) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "recsuc");
            json.put("isFolder", isDir);
            if (!isDir) {
                json.put("ext", FileUtils.getFileExtension(path));
            }
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Send-side counterpart of logReceiveFailed; only the action differs.
     */
    public static void logSendFailed(String path, boolean isDir, int reason) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "sdfai");
            json.put("isFolder", isDir);
            if (!isDir) {
                json.put("ext", FileUtils.getFileExtension(path));
            }
            json.put("reas", reason);
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Send-side counterpart of logReceiveSuccess.
     */
    public static void logSendSuccess(String path, boolean isDir) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "sdsuc");
            json.put("isFolder", isDir);
            if (!isDir) {
                json.put("ext", FileUtils.getFileExtension(path));
            }
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Same fields as logClickSend under a different action.
     */
    public static void logStartSend(List<FileObject> fileInfo2) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "stsd");
            json.put("count", fileInfo2 == null ? 0 : fileInfo2.size());
            WifiConfiguration hotspotConfig = HotspotManager.getHotspotConfig();
            json.put("isAP", hotspotConfig != null);
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Each of these three methods passes a fixed page name to logPageShow.
     */
    public static void logShowReceivePage() {
        logPageShow("treceiv");
    }

    public static void logShowSendPage() {
        logPageShow("tsend");
    }

    public static void logShowTabPage() {
        logPageShow("ttab");
    }

    /**
     * Page events share the action "show" and are told apart only by their "page" key.
     */
    private static void logPageShow(String pageName) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", pageName);
            json.put("action", "show");
            StatisticsManager.getInstance().logRawEvent("transfer", json);
        } catch (JSONException ignored) {
        }
    }
}
