/*
 * Static helpers that build JSON payloads for unlock analytics and send them through
 * StatisticsManager. The feature, navigation, ad and feature-event helpers skip the event when a
 * required string is empty. Each sending helper catches exceptions from building or sending and
 * prints the stack trace instead of passing them to the caller. The three error helpers send the
 * same unlock_theme_new_user_error_ event and differ only in the condition under which they send
 * it.
 */
package com.pelvorix.android.pop.app.unlock;

import android.text.TextUtils;

import app.core.Analytics;
import app.core.AbstractSceneUnlocker;

import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONObject;

public class UnlockStats {

    public static void logStatsEvent(AbstractSceneUnlocker unlocker, int code) {
    }

    public static void logFeatureAction(String lockId, String action, String from) {
        // All three strings must be non-empty; a null from, for example, drops the event silently.
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(lockId) && !TextUtils.isEmpty(from)) {
            try {
                JSONObject data = new JSONObject();
                data.put("from", from);
                data.put("feature", lockId);
                data.put("action", action);

                StatisticsManager.getInstance().logEventSafe("unlocknf", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void logEmptyEvent(String text, String from, String action, String feature) {
        if (!TextUtils.isEmpty(from) && TextUtils.isEmpty(text)) {
        }
    }

    /**
     * 解锁入口的点击统计
     * @param lockId 锁id
     */
    public static void logNavigationClick(String lockId, String action, String position) {
        // Position "leftNavi" with action "click" is sent as event unlockswitch carrying only the
        // feature, and also sets the user property unlock_pos to "navi". Every other combination
        // goes to unlockc, with position and action added under the keys "positon" and "action".
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(lockId) && !TextUtils.isEmpty(position)) {
            try {
                JSONObject data = new JSONObject();
                data.put("feature", lockId);
                if ("leftNavi".equals(position) && "click".equals(action)) {
                    Analytics.getInstance().setProperty("unlock_pos", "navi", true);
                    StatisticsManager.getInstance().logEventSafe("unlockswitch", data);
                } else {
                    data.put("positon", position);
                    data.put("action", action);
                    StatisticsManager.getInstance().logEventSafe("unlockc", data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 新解锁方式的弹框日志分析
     */
    public static void logAdShow(String lockId, String from, String action, String adType) {
        // Only from and lockId are checked; action and adType are put as given. A null value
        // leaves its key out, because org.json's put removes the mapping for null.
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(lockId)) {
            try {
                JSONObject data = new JSONObject();
                data.put("from", from);
                data.put("feature", lockId);
                data.put("action", action);
                data.put("adType", adType);
                StatisticsManager.getInstance().logEventSafe("unlockd", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 新解锁方式的弹框日志分析(解锁方式进入的)
     */
    public static void logFeatureEvent(String featureId, String from, String adType) {
        // Feature id and from are both required; adType is put as given.
        if (TextUtils.isEmpty(featureId)) {
            return;
        }
        if (TextUtils.isEmpty(from)) {
            return;
        }
        try {
            JSONObject parms = new JSONObject();
            parms.put("feature", featureId);
            parms.put("from", from);
            parms.put("adType", adType);
            StatisticsManager.getInstance().logEventSafe("unlocks", parms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logNewUserError(int code) {
        try {
            JSONObject data = new JSONObject();
            data.put("error", code);
            // The error code is both the "error" field and the suffix of the event name. For
            // example, code 2 sends unlock_theme_new_user_error_2 with {"error":2}.
            StatisticsManager.getInstance().logRawEvent("unlock_theme_new_user_error_" + code, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logNewUserErrorIfFlag(int flag, int code) {
        // Sends only when flag is exactly 1; any other flag value logs nothing.
        if (flag == 1) {
            try {
                JSONObject data = new JSONObject();
                data.put("error", code);
                StatisticsManager.getInstance().logRawEvent("unlock_theme_new_user_error_" + code, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void logNewUserErrorOnCode(int action, int reason, int code) {
        // Sends only for action 1 combined with reason 108. For example, action 1 with reason 107
        // logs nothing.
        if (action == 1 && reason == 108) {
            try {
                JSONObject data = new JSONObject();
                data.put("error", code);
                StatisticsManager.getInstance().logRawEvent("unlock_theme_new_user_error_" + code, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
