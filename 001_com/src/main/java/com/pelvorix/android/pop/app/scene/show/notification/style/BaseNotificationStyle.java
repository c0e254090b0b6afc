/*
 * Builds a single custom notification layout around an icon bitmap and reports it through a
 * StyleListener. prepare picks the icon source. With no icon URL, it decodes the iconId drawable
 * resource on the calling thread and answers before returning. Otherwise it loads the URL with
 * Glide against the application instance and answers later from the request listener. Either way
 * the bitmap goes to buildResult, which calls the subclass's createRemoteViews and wraps the views
 * with the head-up flag; a null at any step ends in onFailure.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.glide.AbstractRequestListener;

public abstract class BaseNotificationStyle implements NotificationStyle {

    protected Context context;
    protected InfoShowSceneNotification notification;

    public BaseNotificationStyle(Context context, InfoShowSceneNotification notification) {
        this.context = context;
        this.notification = notification;
    }


    @Override
    public void prepare(final StyleListener listener) {
        if (TextUtils.isEmpty(notification.icon)) {
            // A zero or negative id means no drawable was given, so with no URL either there is no
            // icon to show.
            if (notification.iconId <= 0) {
                listener.onFailure();
                return;
            }

            // decodeResource returns null for a resource it cannot decode; the subclasses return
            // null views for a null bitmap, which lands in onFailure below.
            StyleResult result = buildResult(BitmapFactory.decodeResource(context.getResources(),
                    notification.iconId));
            if (result == null) {
                listener.onFailure();
            } else {
                listener.onSuccess(result);
            }

            return;
        }

        Context mContext = FexApplication.getInstance();
        Glide.with(mContext).asBitmap()
                .load(notification.icon)
                .listener(new AbstractRequestListener<Bitmap>() {
                    @Override
                    public void onFailure() {
                        listener.onFailure();
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap) {
                        StyleResult result = buildResult(bitmap);
                        if (result == null) {
                            listener.onFailure();
                        } else {
                            listener.onSuccess(result);
                        }
                    }
                })
                .submit();
    }

    protected StyleResult buildResult(Bitmap bitmap) {
        RemoteViews remoteViews = createRemoteViews(bitmap);
        if (remoteViews == null) {
            return null;
        }

        StyleResult result = new StyleResult();
        result.contentViews = remoteViews;
        // Only contentViews is filled; bigContentViews stays null, so this result has no expanded
        // layout.
        result.headUp = notification.isHeadUp;

        return result;
    }

    /**
     * 是否有效
     *
     * @return
     */
    @Override
    public boolean isEnabled() {
        return notification != null;
    }

    /**
     * 获取RemoteViews
     *
     * @param bitmap
     * @return
     */
    protected abstract RemoteViews createRemoteViews(Bitmap bitmap);
}
