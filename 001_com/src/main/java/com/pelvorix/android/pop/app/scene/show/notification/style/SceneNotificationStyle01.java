/*
 * Lays out a notification with a title, message, button and icon, on top of the icon loading done
 * by BaseNotificationStyle. createRemoteViews fills the style01 layout with the plain texts. Then,
 * when the data is an InfoShowSceneNotificationStyle01, it applies that type's optional resource
 * ids for colors, visibility and backgrounds. Each one is applied only when positive, so zero
 * keeps the layout's default. isEnabled requires title, msg and btn as well as the subtype.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.util.Logger;

/**
 * 类介绍：[title、msg、btn]
 */
public class SceneNotificationStyle01 extends BaseNotificationStyle {

    public SceneNotificationStyle01(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    protected RemoteViews createRemoteViews(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_notification_layout_style01);
        remoteViews.setTextViewText(R.id.title, notification.title);
        remoteViews.setTextViewText(R.id.msg, notification.msg);
        remoteViews.setTextViewText(R.id.btn, notification.btn);
        remoteViews.setImageViewBitmap(R.id.icon, bitmap);

        if (notification instanceof InfoShowSceneNotificationStyle01) {
            InfoShowSceneNotificationStyle01 style01 = (InfoShowSceneNotificationStyle01) notification;
            // Colors characters start through end-1 of the title; for example, start=0 and end=3
            // on "12 MB file" colors "12 ". These checks allow an end beyond the title length;
            // then setSpan throws, the catch swallows it, and the plain title set above remains.
            if (style01.fileSizeColor > 0 && style01.start != -1 && style01.end != -1 && style01.start < style01.end) {
                try {
                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(((InfoShowSceneNotificationStyle01) notification).title);
                    // fileSizeColor is a color resource id resolved here; the span keeps its color
                    // within the range even if titleColor later sets the whole view's text color.
                    spannableBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(style01.fileSizeColor)), style01.start, style01.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    remoteViews.setTextViewText(R.id.title, spannableBuilder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Resources resources = FexApplication.getInstance().getResources();
            if (style01.titleColor > 0) {
                remoteViews.setInt(R.id.title, "setTextColor", resources.getColor(style01.titleColor));
            }
            if (style01.msgColor > 0) {
                remoteViews.setInt(R.id.msg, "setTextColor", resources.getColor(style01.msgColor));
            }
            // View.VISIBLE is 0, so only nonzero constants such as INVISIBLE or GONE can take
            // effect through this check.
            if (style01.msgVisible > 0) {
                remoteViews.setInt(R.id.msg, "setVisibility", style01.msgVisible);
            }
            if (style01.btnVisible > 0) {
                remoteViews.setInt(R.id.btn, "setVisibility", style01.btnVisible);
            }
            if (style01.btnBackground > 0) {
                remoteViews.setInt(R.id.btn, "setBackgroundResource", style01.btnBackground);
            }
            if (style01.notificationBackground > 0) {
                remoteViews.setInt(R.id.ll_es, "setBackgroundResource", style01.notificationBackground);
            }
        }
        return remoteViews;
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }

        if (!(notification instanceof InfoShowSceneNotificationStyle01)) {
            return false;
        }

        if (TextUtils.isEmpty(notification.title) || TextUtils.isEmpty(notification.msg) || TextUtils.isEmpty(notification.btn)) {
            Logger.d("========title、msg、btn为空");
            return false;
        }

        return true;
    }

    /**
     * Holds the optional style values as resource ids or View visibility constants, with start and
     * end as character offsets into the title; SceneNotificationStyle04's data type extends it.
     */
    public static class InfoShowSceneNotificationStyle01 extends InfoShowSceneNotification {

        /**
         * title样式
         */
        public int titleColor;

        /**
         * msg样式
         */
        public int msgColor;
        public int msgVisible;

        /**
         * btn样式
         */
        public int btnVisible;
        public int btnBackground;

        /**
         * 通知栏背景
         */
        public int notificationBackground;
        public int fileSizeColor;
        public int start;
        public int end;
    }
}
