/*
 * Builds the RemoteViews for a notification scene in layout 01: title, message, button text and a
 * bitmap. When the info is an InfoShowSceneNotificationStyle01, it also applies an optional
 * colored range in the title, text colors, visibilities and backgrounds. isEnabled requires that
 * subclass and a non-empty title, msg and btn.
 */
package com.pelvorix.fenlerex.explorer.app.scene.show.notification.style;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.pelvorix.fenlerex.explorer.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.explorer.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.fenlerex.util.Logger;

public class SceneNotificationStyle01 extends SceneNotificationStyleBase {
    public SceneNotificationStyle01(Context context, InfoShowSceneNotification info) {
        super(context, info);
    }

    @Override
    protected RemoteViews buildRemoteViews(Bitmap bitmap) {
        // Without a picture, no view is built and null is returned before any layout is inflated.
        if (bitmap == null) {
            return null;
        }

        RemoteViews normalView = new RemoteViews(context.getPackageName(), R.layout.view_notificaion_layout_01);

        normalView.setTextViewText(R.id.view_notification_title, info.title);
        normalView.setTextViewText(R.id.view_notification_msg, info.msg);
        normalView.setTextViewText(R.id.view_notification_button, info.btn);
        normalView.setImageViewBitmap(R.id.view_notification_photo, bitmap);
        if (info instanceof InfoShowSceneNotificationStyle01) {
            InfoShowSceneNotificationStyle01 finalInfo = (InfoShowSceneNotificationStyle01) this.info;

            // Only the -1 markers and the order of start and end are checked. An end past the
            // title length makes setSpan throw, and the exception is caught, leaving the plain
            // title set above. Example: the title "Free 2.3 GB" with start 5 and end 11 colors
            // "2.3 GB". Left at their default of 0, start and end fail start < end, so no span is
            // made.
            if (finalInfo.fileSizeColor > 0 && finalInfo.start != -1 && finalInfo.end != -1
                    && finalInfo.start < finalInfo.end) {
                try {
                    SpannableStringBuilder builder = new SpannableStringBuilder(((InfoShowSceneNotificationStyle01) info).title);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(context.getResources().getColor(finalInfo.fileSizeColor));
                    builder.setSpan(blueSpan, finalInfo.start, finalInfo.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    normalView.setTextViewText(R.id.view_notification_title, builder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This local context shadows the field. setInt with "setTextColor" calls
            // TextView.setTextColor(int) inside the process that draws the notification.
            Context context = FexApplication.getInstance();
            Resources res = context.getResources();

            if (finalInfo.titleColor > 0) {
                normalView.setInt(R.id.view_notification_title, "setTextColor", res.getColor(finalInfo.titleColor));
            }
            if (finalInfo.msgColor > 0) {
                normalView.setInt(R.id.view_notification_msg, "setTextColor", res.getColor(finalInfo.msgColor));
            }
            // The value goes straight to setVisibility. Since VISIBLE is 0, only positive values
            // (INVISIBLE or GONE) change the layout's default.
            if (finalInfo.msgVisible > 0) {
                normalView.setInt(R.id.view_notification_msg, "setVisibility", finalInfo.msgVisible);
            }
            if (finalInfo.btnVisible > 0) {
                normalView.setInt(R.id.view_notification_button, "setVisibility", finalInfo.btnVisible);
            }
            if (finalInfo.btnBackground > 0) {
                normalView.setInt(R.id.view_notification_button, "setBackgroundResource", finalInfo.btnBackground);
            }
            if (finalInfo.notificationBackground > 0) {
                normalView.setInt(R.id.view_notification, "setBackgroundResource", finalInfo.notificationBackground);
            }
        }
        return normalView;
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }

        if (!(info instanceof InfoShowSceneNotificationStyle01)) {
            return false;
        }
        if (TextUtils.isEmpty(info.title) || TextUtils.isEmpty(info.msg) || TextUtils.isEmpty(info.btn)) {
            Logger.d("========title、msg、btn为空");
            return false;
        }
        return true;
    }

    /**
     * Colors and backgrounds are resource ids, the visibility fields hold View visibility
     * constants, and start and end are character indexes into the title.
     */
    public static class InfoShowSceneNotificationStyle01 extends InfoShowSceneNotification {
        public int titleColor;
        public int msgColor;
        public int msgVisible;
        public int btnVisible;
        public int btnBackground;
        public int notificationBackground;

        public int fileSizeColor;
        public int start;
        public int end;


    }

}
