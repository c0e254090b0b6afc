/*
 * Produces a two-layout notification: the collapsed view shows a background image, the expanded
 * view shows a large image, and both carry the title. prepare stores the listener in a field, then
 * chains two Glide loads. loadBigImage fetches bigImg and, on success, hands the bitmap to
 * loadBgImage, which fetches bgImg and combines both in buildDualResult. A failure at either stage
 * goes straight to onFailure. The data must be an InfoShowSceneNotificationBig; isEnabled checks
 * this, while prepare casts without checking and relies on isEnabled having passed.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotificationBig;
import com.pelvorix.android.pop.glide.AbstractRequestListener;
import com.pelvorix.android.util.Logger;

public class BigImageNotificationStyle implements NotificationStyle {

    protected Context context;
    protected InfoShowSceneNotification notification;
    /**
     * Set by prepare and read by both Glide callbacks when they fire, so a second prepare before
     * the first finishes sends the earlier callbacks to the newer listener.
     */
    private StyleListener listener;

    public BigImageNotificationStyle(Context context, InfoShowSceneNotification notification) {
        this.context = context;
        this.notification = notification;
    }

    /**
     * Argument roles matter: bgImg goes to the collapsed main view and bigImg to the expanded
     * view, the reverse of the parameter order.
     */
    private StyleResult buildDualResult(Bitmap bigImg, Bitmap bgImg) {
        RemoteViews mainViews = createMainViews(bgImg);
        RemoteViews expandedViews = createExpandedViews(bigImg);
        if (mainViews == null || expandedViews == null) {
            return null;
        }

        StyleResult result = new StyleResult();
        result.headUp = notification.isHeadUp;
        result.contentViews = mainViews;
        result.bigContentViews = expandedViews;

        return result;
    }

    /**
     * The parameter shadows the field of the same name; the outcome goes to the shared listener
     * field, not to anything passed in.
     */
    private void loadBgImage(final Bitmap bigImage, final InfoShowSceneNotificationBig notification) {
        Context mContext = FexApplication.getInstance();
        Glide.with(mContext).asBitmap()
                .load(notification.bgImg)
                .listener(new AbstractRequestListener<Bitmap>() {
                    @Override
                    public void onFailure() {
                        listener.onFailure();
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap) {
                        StyleResult result = buildDualResult(bigImage, bitmap);
                        if (result == null) {
                            listener.onFailure();
                        } else {
                            listener.onSuccess(result);
                        }
                    }
                })
                .submit();
    }

    private void loadBigImage(final InfoShowSceneNotificationBig notification) {
        Context mContext = FexApplication.getInstance();
        Glide.with(mContext).asBitmap()
                .load(notification.bigImg)
                .listener(new AbstractRequestListener<Bitmap>() {
                    @Override
                    public void onFailure() {
                        listener.onFailure();
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap) {
                        // The background load starts only after the big image arrives and carries
                        // that bitmap along, so both bitmaps are ready together in
                        // buildDualResult.
                        loadBgImage(bitmap, notification);
                    }
                })
                .submit();
    }

    @Override
    public void prepare(StyleListener listener) {
        this.listener = listener;
        InfoShowSceneNotificationBig big = (InfoShowSceneNotificationBig) notification;
        // Empty URLs fail at once, before any image load is started.
        if (TextUtils.isEmpty(big.bigImg) || TextUtils.isEmpty(big.bgImg)) {
            this.listener.onFailure();
            return;
        }
        loadBigImage(big);
    }

    protected RemoteViews createExpandedViews(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // This is the layout set as bigContentViews, shown when the notification is expanded.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_notification_layout_big_expanded);
        remoteViews.setTextViewText(R.id.big_msg, notification.title);
        remoteViews.setImageViewBitmap(R.id.big_logo, bitmap);

        return remoteViews;
    }

    protected RemoteViews createMainViews(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_notification_layout_big);

        remoteViews.setTextViewText(R.id.big_msg, notification.title);
        remoteViews.setImageViewBitmap(R.id.big_bg, bitmap);

        return remoteViews;
    }

    /**
     * 是否有效
     *
     * @return
     */
    @Override
    public boolean isEnabled() {
        if (!(notification instanceof InfoShowSceneNotificationBig)) {
            return false;
        }

        // The local cast shadows the field so the subtype's image fields can be read; title is
        // required here even though prepare does not check it.
        InfoShowSceneNotificationBig notification = (InfoShowSceneNotificationBig) this.notification;
        if (TextUtils.isEmpty(notification.title)
                || TextUtils.isEmpty(notification.bigImg)
                || TextUtils.isEmpty(notification.bgImg)) {
            Logger.d("========title、bigImg、bgImg为空");
            return false;
        }

        return true;
    }

}
