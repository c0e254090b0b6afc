/*
 * Builds the RemoteViews for notification style 03. It picks one of two layouts with
 * isDailyReportNotiStyle, then sets the background, message color, message text with an optional
 * colored range, button text and background, the picture, and whether an icon view is visible.
 * isEnabled requires the Style03 info subclass, a non-empty msg and btn, and nonzero bgColor,
 * msgColor and btnIcon. The builder therefore applies those three values without the positive
 * checks used by the other styles.
 */
package com.pelvorix.fenlerex.explorer.app.scene.show.notification.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.explorer.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.fenlerex.util.Logger;

public class SceneNotificationStyle03 extends SceneNotificationStyleBase {
    public SceneNotificationStyle03(Context context, InfoShowSceneNotification info) {
        super(context, info);
    }

    @Override
    protected RemoteViews buildRemoteViews(Bitmap bitmap) {
        // Without a picture, no view is built and null is returned.
        if (bitmap == null) {
            return null;
        }

        // This cast throws for any other info type; isEnabled is what rejects those.
        InfoShowSceneNotificationStyle03 endReportInfo = (InfoShowSceneNotificationStyle03) info;

        RemoteViews normalView;
        if (endReportInfo.isDailyReportNotiStyle) {
            normalView = new RemoteViews(context.getPackageName(), R.layout.view_notificaion_new_layout_01);
        } else {
            normalView = new RemoteViews(context.getPackageName(), R.layout.view_notificaion_end_report_layout);
        }

        // bgColor goes to setBackgroundResource, so it must be a drawable or color resource id,
        // not an ARGB value.
        normalView.setInt(R.id.view_notification, "setBackgroundResource", endReportInfo.bgColor);
        normalView.setTextColor(R.id.view_notification_msg, context.getResources().getColor(endReportInfo.msgColor));

        // Unlike styles 01 and 04, setSpan is not wrapped in a try here; an end past the msg
        // length falls back to plain text instead.
        if (endReportInfo.spanColor > 0 && endReportInfo.start != -1 && endReportInfo.end != -1
                && endReportInfo.start < endReportInfo.end
                && endReportInfo.end <= info.msg.length()) {
            // Example: the msg "Cleaned 120 MB" with start 8 and end 14 colors "120 MB". An end of
            // 15 fails the length check, and the plain msg is used instead.
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    info.msg);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(
                    context.getResources().getColor(endReportInfo.spanColor));
            builder.setSpan(blueSpan, endReportInfo.start, endReportInfo.end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            normalView.setTextViewText(R.id.view_notification_msg, builder);
        } else {
            normalView.setTextViewText(R.id.view_notification_msg, info.msg);
        }
        normalView.setTextViewText(R.id.view_notification_button, info.btn);

        normalView.setImageViewBitmap(R.id.view_notification_photo, bitmap);
        normalView.setInt(R.id.view_notification_button, "setBackgroundResource", endReportInfo.btnIcon);

        // isShowEsIcon defaults to false, so the icon view is removed unless the info asks for it.
        normalView.setInt(R.id.view_notification_icon, "setVisibility", endReportInfo.isShowEsIcon ? View.VISIBLE : View.GONE);


        return normalView;
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }

        if (!(info instanceof InfoShowSceneNotificationStyle03)) {
            return false;
        }

        InfoShowSceneNotificationStyle03 finalInfo = (InfoShowSceneNotificationStyle03) this.info;
        // Unlike styles 01 and 04, the title is not required, because this builder never sets a
        // title view.
        if (TextUtils.isEmpty(finalInfo.msg) || TextUtils.isEmpty(finalInfo.btn)
                || finalInfo.bgColor == 0
                || finalInfo.msgColor == 0 || finalInfo.btnIcon == 0) {
            Logger.d("========title、msg、btn、bgColor、msgColor、btnIcon为空");
            return false;
        }
        return true;
    }

    /**
     * bgColor, msgColor, btnIcon and spanColor are resource ids; start and end index into msg
     * rather than into the title.
     */
    public static class InfoShowSceneNotificationStyle03 extends InfoShowSceneNotification {
        public int bgColor;
        public int msgColor;
        public int btnIcon;
        public int spanColor;// color of the highlighted part of msg
        public int start;// start of the highlighted range in msg
        public int end;// end of the highlighted range in msg
        public boolean isShowEsIcon;
        public boolean isDailyReportNotiStyle;

    }
}
