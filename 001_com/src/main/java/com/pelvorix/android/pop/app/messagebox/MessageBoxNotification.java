/*
 * Scene holder for the message-box notification. onStart opens either the file explorer with an
 * action extra or a standalone message-box activity, then logs a click; onStop logs a show. The
 * scene's URL decides whether the explorer is asked for the message box or for a web view of that
 * URL.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.messagebox.info.InfoMessageBoxNotification;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.core.SceneInfoHolder;

/**
 * Notification for the message box; opens the message box or its web page when pressed.
 */
public class MessageBoxNotification extends SceneInfoHolder {

    public MessageBoxNotification(Context context, InfoShowSceneNotification scene) {
        super(context, scene);
        requestCode = 1989;
    }

    @Override
    public void onStart() {
        // The cast requires the scene given to the constructor to be an
        // InfoMessageBoxNotification; any other scene type throws ClassCastException here.
        InfoMessageBoxNotification infoScene = (InfoMessageBoxNotification) this.scene;

        if (context instanceof FexApplication) {
            Intent intent = new Intent(context, FileExplorerActivity.class);
            if (TextUtils.isEmpty(infoScene.url)) {
                intent.putExtra("action", "show_message_box");
            } else {
                intent.putExtra("action", "show_web_view");
                intent.putExtra("url", infoScene.url);
            }
            // Starting an activity from the application context rather than an activity requires
            // NEW_TASK; CLEAR_TOP brings an existing explorer instance forward and clears the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, MessageBoxActivity.class);
            context.startActivity(intent);
        }
        MessageBoxStats.logNotificationClick();
    }

    @Override
    public void onStop() {
        MessageBoxStats.logNotificationShow();
    }

}
