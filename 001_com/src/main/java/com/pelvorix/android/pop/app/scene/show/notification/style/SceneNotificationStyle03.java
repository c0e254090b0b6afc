/*
 * Lays out a message-and-button notification with an icon, a colored background and an optional
 * highlighted range inside the message. createRemoteViews picks the daily report layout or the
 * style03 layout by isDailyReportNotiStyle. It then fills either one the same way, through the
 * same view ids. Unlike the style01 fields, bgColor, msgColor and btnIcon are applied
 * unconditionally, which is why isEnabled rejects a zero in any of them, along with an empty msg
 * or btn. Title is not needed.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.util.Logger;

/**
 * 类介绍：[msg、btn]
 */
public class SceneNotificationStyle03 extends BaseNotificationStyle {

    public SceneNotificationStyle03(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    protected RemoteViews createRemoteViews(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        RemoteViews remoteViews;
        // Unchecked cast: it relies on isEnabled having confirmed the subtype, and the
        // msg.length() call below relies on that method's non-empty msg check.
        InfoShowSceneNotificationStyle03 style03 = (InfoShowSceneNotificationStyle03) notification;
        if (style03.isDailyReportNotiStyle) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_notification_layout_daily_report);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_notification_layout_style03);
        }
        // bgColor is passed as a resource id to setBackgroundResource, so it names a resource
        // rather than holding a color value.
        remoteViews.setInt(R.id.ll_es, "setBackgroundResource", style03.bgColor);
        // msgColor is a color resource id resolved here; a valid spanColor range below overrides
        // it only within that range.
        remoteViews.setTextColor(R.id.msg, context.getResources().getColor(style03.msgColor));

        // The range applies to msg; for example start=2 and end=5 colors characters 2 to 4. Unlike
        // Style01 there is no catch; an end past the msg length falls back to plain text.
        if (style03.spanColor > 0 && style03.start != -1 && style03.end != -1 && style03.start < style03.end
                && style03.end <= notification.msg.length()) {
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(notification.msg);
            spannableBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(style03.spanColor)), style03.start, style03.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            remoteViews.setTextViewText(R.id.msg, spannableBuilder);
        } else {
            remoteViews.setTextViewText(R.id.msg, notification.msg);
        }
        remoteViews.setTextViewText(R.id.btn, notification.btn);
        remoteViews.setImageViewBitmap(R.id.icon, bitmap);
        // btnIcon becomes the button's background drawable rather than an image set on it.
        remoteViews.setInt(R.id.btn, "setBackgroundResource", style03.btnIcon);
        //是否显示es logo
        remoteViews.setInt(R.id.logo_es, "setVisibility", style03.isShowEsIcon ? View.VISIBLE : View.GONE);
        return remoteViews;
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }

        if (!(notification instanceof InfoShowSceneNotificationStyle03)) {
            return false;
        }

        InfoShowSceneNotificationStyle03 style03 = (InfoShowSceneNotificationStyle03) notification;
        if (TextUtils.isEmpty(style03.msg) || TextUtils.isEmpty(style03.btn)
                || style03.bgColor == 0 || style03.msgColor == 0 || style03.btnIcon == 0) {
            Logger.d("========title、msg、btn、bgColor、msgColor、btnIcon为空");
            return false;
        }

        return true;
    }

    /**
     * The style values are resource ids, and start and end are character offsets into msg.
     */
    public static class InfoShowSceneNotificationStyle03 extends InfoShowSceneNotification {

        /**
         * 背景色
         */
        public int bgColor;

        /**
         * 文本内容样式
         */
        public int msgColor;

        /**
         * btn样式
         */
        public int btnIcon;

        /**
         * msg中部分文字颜色
         */
        public int spanColor;
        public int start;
        public int end;

        /**
         * 是否显示es icon
         */
        public boolean isShowEsIcon;

        /**
         * 是否为日报通知样式
         */
        public boolean isDailyReportNotiStyle;
    }
}
