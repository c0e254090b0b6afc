/*
 * Notification style 04 adds two fields to the style 01 info: a local icon file path and a flag to
 * crop the icon into a circle. When a path is set, prepareRemoteViews loads that file as a bitmap
 * with Glide, optionally crops it, builds the content and reports success or failure to the
 * listener. Without a path, it defers to the base class. buildRemoteViews follows style 01 step by
 * step but uses layout 04. isEnabled needs a title, a msg and at least one icon source.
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

import com.bumptech.glide.Glide;
import com.pelvorix.fenlerex.explorer.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.explorer.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.fenlerex.explorer.glide.BitmapTarget;
import com.pelvorix.fenlerex.util.Logger;

import es.DensityUtils;

public class SceneNotificationStyle04 extends SceneNotificationStyleBase {

    public SceneNotificationStyle04(Context context, InfoShowSceneNotification info) {
        super(context, info);
    }

    @Override
    public void prepareRemoteViews(final NotificationSceneHost.ContentListener listener) {
        // This cast runs before any check here, so a non-Style04 info throws at once.
        final InfoShowSceneNotificationStyle04 finalInfo = (InfoShowSceneNotificationStyle04) this.info;
        // Only this branch loads the file. The target's two callbacks ensure that each load ends
        // in exactly one onSuccess or onFailure call.
        if (!TextUtils.isEmpty(finalInfo.iconFilePath)) {
            Glide.with(FexApplication.getInstance()).f().E0(finalInfo.iconFilePath)
                    .B0(new BitmapTarget<Bitmap>() {

                        @Override
                        public void onLoaded(Bitmap resource) {
                            NotificationSceneHost.Content content;
                            if (finalInfo.isMakeIconCircle) {
                                // With the circle flag set, the loaded bitmap first goes through
                                // DensityUtils.toCircleBitmap, and the result is used as the
                                // picture.
                                content = buildContent(DensityUtils.toCircleBitmap(resource));
                            } else {
                                content = buildContent(resource);
                            }
                            // A null content is reported as a failure, so the listener never
                            // receives an empty success.
                            if (content == null) {
                                listener.onFailure();
                            } else {
                                listener.onSuccess(content);
                            }
                        }

                        @Override
                        public void onFailed() {
                            listener.onFailure();
                        }
                    }).H0();
        } else {
            super.prepareRemoteViews(listener);
        }
    }

    @Override
    protected RemoteViews buildRemoteViews(Bitmap bitmap) {
        // Without a picture, no view is built and null is returned.
        if (bitmap == null) {
            return null;
        }

        final RemoteViews normalView = new RemoteViews(context.getPackageName(), R.layout.view_notificaion_layout_04);

        normalView.setTextViewText(R.id.view_notification_title, info.title);
        normalView.setTextViewText(R.id.view_notification_msg, info.msg);
        normalView.setTextViewText(R.id.view_notification_button, info.btn);
        normalView.setImageViewBitmap(R.id.view_notification_photo, bitmap);


        if (info instanceof InfoShowSceneNotificationStyle04) {
            InfoShowSceneNotificationStyle04 finalInfo = (InfoShowSceneNotificationStyle04) this.info;

            // Only the -1 markers and the order of start and end are checked. An end beyond the
            // title length makes setSpan throw, and the exception is caught, leaving the plain
            // title. Example: the title "Free 2.3 GB" with start 5 and end 11 colors "2.3 GB".
            if (finalInfo.fileSizeColor > 0 && finalInfo.start != -1 && finalInfo.end != -1
                    && finalInfo.start < finalInfo.end) {
                try {
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            finalInfo.title);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                            context.getResources().getColor(
                                    finalInfo.fileSizeColor));
                    builder.setSpan(blueSpan, finalInfo.start,
                            finalInfo.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    normalView.setTextViewText(R.id.view_notification_title, builder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Colors are resolved through the application's resources; this local variable shadows
            // the context field.
            Context context = FexApplication.getInstance();
            Resources res = context.getResources();

            if (finalInfo.titleColor > 0) {
                normalView.setInt(R.id.view_notification_title, "setTextColor", res.getColor(finalInfo.titleColor));
            }
            if (finalInfo.msgColor > 0) {
                normalView.setInt(R.id.view_notification_msg, "setTextColor", res.getColor(finalInfo.msgColor));
            }
            // Raw View visibility values are passed through. Because VISIBLE is 0, only INVISIBLE
            // or GONE change the layout's default.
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
        if (!(info instanceof InfoShowSceneNotificationStyle04)) {
            return false;
        }

        InfoShowSceneNotificationStyle04 finalInfo = (InfoShowSceneNotificationStyle04) this.info;
        // && binds tighter than ||, so the style fails on an empty title, an empty msg, or when
        // all three icon sources are missing at once. Example: a title and msg with an empty icon,
        // iconId 0 and an iconFilePath set is accepted. Unlike style 01, btn is not required.
        if (TextUtils.isEmpty(info.title) || TextUtils.isEmpty(info.msg)
                || TextUtils.isEmpty(info.icon) && info.iconId <= 0 && TextUtils.isEmpty(finalInfo.iconFilePath)) {
            Logger.d("========title、msg、icon为空");

            return false;
        }
        return true;
    }

    /**
     * Inherits every style 01 field, so buildRemoteViews can apply the same highlight, color and
     * visibility settings. iconFilePath is a local file that Glide loads.
     */
    public static class InfoShowSceneNotificationStyle04 extends SceneNotificationStyle01.InfoShowSceneNotificationStyle01 {

        public String iconFilePath;
        public boolean isMakeIconCircle;
    }

}
