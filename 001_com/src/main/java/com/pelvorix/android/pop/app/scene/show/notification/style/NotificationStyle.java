/*
 * Contract for notification layouts: prepare builds views, possibly asynchronously, and reports a
 * StyleResult or a failure through StyleListener; isEnabled tells whether the data suffices.
 */
package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.widget.RemoteViews;

public interface NotificationStyle {
    class StyleResult {
        public boolean headUp;
        public RemoteViews contentViews;
        public RemoteViews bigContentViews;
    }

    interface StyleListener {
        void onSuccess(StyleResult result);

        void onFailure();
    }

    void prepare(StyleListener listener);

    boolean isEnabled();
}
