/*
 * Process-wide singleton for the photo-apps notification feature. It keeps enabled and clicked
 * flags in FeatureSettings and reports show and click events, tagged with the notification style,
 * to StatisticsManager. getInstance creates the instance lazily and checks twice around a class
 * lock.
 */
package com.pelvorix.android.pop.app.log;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotoAppsNotificationManager {

    /**
     * Key that PhotoAppsSceneNotification passes to AppSizeLogger.openLogActivity.
     */
    public static String prefKeyLogAppsPs = "log_app_ps";

    /**
     * Filled once by the constructor with eleven fixed package names.
     */
    private List<String> packageNames = new ArrayList<>();

    private PhotoAppsNotificationManager() {
        initPackageNames();
    }

    private static PhotoAppsNotificationManager instance = null;

    public static PhotoAppsNotificationManager getInstance() {
        if (instance == null) {
            synchronized (PhotoAppsNotificationManager.class) {
                if (instance == null) {
                    instance = new PhotoAppsNotificationManager();
                }
            }
        }
        return instance;
    }

    private void initPackageNames() {
        packageNames.add("com.picsart.studio");
        packageNames.add("com.neuralprisma");
        packageNames.add("com.roidapp.photogrid");
        packageNames.add("com.cardinalblue.piccollage.google");
        packageNames.add("com.zentertain.photoeditor");
        packageNames.add("com.lyrebirdstudio.collage");
        packageNames.add("com.lyrebirdstudio.montagenscolagem");
        packageNames.add("com.studio8apps.instasizenocrop");
        packageNames.add("com.photo.picsinphoto");
        packageNames.add("com.photofunia.android");
        packageNames.add("com.rcplatform.fontphoto");
    }

    /**
     * False until setEnabled has stored a value.
     */
    public boolean isEnabled() {
        return FeatureSettings.getInstance().getBoolean("key_log_apps_ps_enabled", false);
    }

    /**
     * Records that the feature was clicked, then stores the new enabled state.
     */
    public void resetAndSetEnabled(boolean enable) {
        markClicked();
        setEnabled(enable);
    }

    /**
     * Sends a JSON object of the form {"style": style}. Any exception while building or logging it
     * is printed and swallowed, so tracking never throws to the caller.
     */
    public void trackClick(String style) {
        try {
            JSONObject json = new JSONObject();
            json.put("style", style);
            StatisticsManager.getInstance().logRawEvent("noti_app_ps_click", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload and error handling as trackClick, under the show event name.
     */
    public void trackShow(String style) {
        try {
            JSONObject json = new JSONObject();
            json.put("style", style);
            StatisticsManager.getInstance().logRawEvent("noti_app_ps_show", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void markClicked() {
        FeatureSettings.getInstance().putBoolean("key_log_apps_ps_clicked", true);
    }

    public void setEnabled(boolean enable) {
        FeatureSettings.getInstance().putBoolean("key_log_apps_ps_enabled", enable);
    }
}
