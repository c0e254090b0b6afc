/*
 * Handles a notification scene about app or storage size. onStart opens the log screen for app
 * files when sceneActionType is 52, otherwise for unknown files, and records a click event with
 * the scene style. onStop records the matching show event and resets the corresponding accumulated
 * size in AppSizeLogger.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;

import app.core.AppSizeLogger;
import app.core.SceneInfoHolder;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONObject;

public class LogNotificationScene extends SceneInfoHolder {

    public LogNotificationScene(Context context, InfoShowSceneNotification info) {
        super(context, info);
    }


    @Override
    public void onStart() {
        // The cast requires this.scene to be an InfoLoggerLandingPageSceneNotification; otherwise
        // it throws before anything is opened or recorded.
        InfoLoggerLandingPageSceneNotification scene = (InfoLoggerLandingPageSceneNotification) this.scene;
        if (scene.sceneActionType == 52) {
            AppSizeLogger.getInstance().openLogActivity(AppSizeLogger.appFilesLogKey);
        } else {
            AppSizeLogger.getInstance().openLogActivity(AppSizeLogger.unknownFilesLogKey);
        }
        try {
            JSONObject param = new JSONObject();
            param.put("style", this.scene.style);
            String event;
            if (this.scene.sceneActionType == 52) {
                event = "noti_appsum_click";
            } else {
                event = "noti_spacesum_click";
            }
            StatisticsManager.getInstance().logRawEvent(event, param);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        // JSONObject.put throws a checked exception, so recording is wrapped and a failure is only
        // printed.
        try {
            JSONObject param = new JSONObject();
            param.put("style", this.scene.style);
            String event;
            if (this.scene.sceneActionType == 52) {
                event = "noti_appsum_show";
                // The reset runs before the event is sent; a failure in JSONObject.put skips both.
                AppSizeLogger.getInstance().resetAppsSize();

            } else {
                event = "noti_spacesum_show";
                AppSizeLogger.getInstance().resetUnknownSize();
            }
            StatisticsManager.getInstance().logRawEvent(event, param);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
