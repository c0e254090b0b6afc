/*
 * Lays out a title, message, button and icon notification like style01, with a third icon source:
 * a local file path. When iconFilePath is set, prepare loads it with Glide and, if
 * isMakeIconCircle is set, passes the bitmap through DensityUtils.toCircleBitmap. Otherwise it
 * falls back to the base class, which uses the icon URL or the iconId resource. The views are
 * built as in style01, and the data class extends style01's, so all its optional colors,
 * visibilities and backgrounds apply. isEnabled accepts any of the three icon sources but, unlike
 * style01, does not require btn text.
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

import com.bumptech.glide.Glide;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.glide.AbstractRequestListener;
import com.pelvorix.android.util.Logger;

import app.core.DensityUtils;

/**
 * 类介绍：[title、msg、btn、icon]
 */
public class SceneNotificationStyle04 extends BaseNotificationStyle {

    public SceneNotificationStyle04(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    public void prepare(final StyleListener listener) {
        // Unchecked cast: it relies on isEnabled having confirmed the subtype before prepare is
        // called.
        final InfoShowSceneNotificationStyle04 style = (InfoShowSceneNotificationStyle04) notification;
        // iconFilePath wins over icon and iconId. For example, with both a path and a URL set,
        // only the path is loaded, and if that load fails the listener gets onFailure without
        // trying the URL.
        if (!TextUtils.isEmpty(style.iconFilePath)) {
            Glide.with(FexApplication.getInstance()).asBitmap()
                    .load(style.iconFilePath)
                    .listener(new AbstractRequestListener<Bitmap>() {
                        @Override
                        public void onFailure() {
                            listener.onFailure();
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap) {
                            StyleResult result;
                            // The conversion happens inside the Glide callback, so buildResult and
                            // createRemoteViews receive the converted bitmap.
                            if (style.isMakeIconCircle) {
                                result = buildResult(DensityUtils.toCircleBitmap(bitmap));
                            } else {
                                result = buildResult(bitmap);
                            }
                            if (result == null) {
                                listener.onFailure();
                            } else {
                                listener.onSuccess(result);
                            }
                        }
                    }).submit();
        } else {
            // Falls back to the URL or resource path in BaseNotificationStyle.prepare, which skips
            // the circle conversion.
            super.prepare(listener);
        }
    }

    @Override
    protected RemoteViews createRemoteViews(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_notification_layout_style04);
        remoteViews.setTextViewText(R.id.title, notification.title);
        remoteViews.setTextViewText(R.id.msg, notification.msg);
        remoteViews.setTextViewText(R.id.btn, notification.btn);
        remoteViews.setImageViewBitmap(R.id.icon, bitmap);

        if (notification instanceof InfoShowSceneNotificationStyle04) {
            InfoShowSceneNotificationStyle04 style04 = (InfoShowSceneNotificationStyle04) notification;
            // Same title range as style01: start=0 and end=3 colors the first three characters. An
            // end beyond the title makes setSpan throw, and the catch then leaves the plain title
            // in place.
            if (style04.fileSizeColor > 0 && style04.start != -1 && style04.end != -1 && style04.start < style04.end) {
                try {
                    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(style04.title);
                    spannableBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(style04.fileSizeColor)), style04.start, style04.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    remoteViews.setTextViewText(R.id.title, spannableBuilder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Resources resources = FexApplication.getInstance().getResources();
            if (style04.titleColor > 0) {
                remoteViews.setInt(R.id.title, "setTextColor", resources.getColor(style04.titleColor));
            }
            if (style04.msgColor > 0) {
                remoteViews.setInt(R.id.msg, "setTextColor", resources.getColor(style04.msgColor));
            }
            // Zero means unset, and since View.VISIBLE is 0, only constants such as INVISIBLE or
            // GONE get applied.
            if (style04.msgVisible > 0) {
                remoteViews.setInt(R.id.msg, "setVisibility", style04.msgVisible);
            }
            if (style04.btnVisible > 0) {
                remoteViews.setInt(R.id.btn, "setVisibility", style04.btnVisible);
            }
            if (style04.btnBackground > 0) {
                remoteViews.setInt(R.id.btn, "setBackgroundResource", style04.btnBackground);
            }
            if (style04.notificationBackground > 0) {
                remoteViews.setInt(R.id.ll_es, "setBackgroundResource", style04.notificationBackground);
            }
        }
        return remoteViews;
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }

        if (!(notification instanceof InfoShowSceneNotificationStyle04)) {
            return false;
        }

        // The icon counts as missing only when all three sources are absent: no URL, no positive
        // iconId and no file path.
        boolean iconEmpty = TextUtils.isEmpty(notification.icon) && notification.iconId <= 0 && TextUtils.isEmpty(((InfoShowSceneNotificationStyle04) notification).iconFilePath);
        if (TextUtils.isEmpty(notification.title) || TextUtils.isEmpty(notification.msg) || iconEmpty) {
            Logger.d("========title、msg、icon为空");
            return false;
        }

        return true;
    }

    /**
     * Inherits the style01 fields, so an instance also satisfies the type check in
     * SceneNotificationStyle01.isEnabled.
     */
    public static class InfoShowSceneNotificationStyle04 extends SceneNotificationStyle01.InfoShowSceneNotificationStyle01 {

        /**
         * 是否需要将icon转为圆形
         */
        public boolean isMakeIconCircle;

        /**
         * icon文件路径
         */
        public String iconFilePath;
    }
}
