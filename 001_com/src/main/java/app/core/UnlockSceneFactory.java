/*
 * Scene info handler for notification types 1, 7, 8, 101, 107 and 108. For a non-null context and
 * notification it wraps both in an unlock notification item; otherwise it returns null.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.unlock.UnlockNotificationItem;

public class UnlockSceneFactory implements SceneInfoHandler {

    @Override
    public SceneInfoHolder createInfo(Context context, InfoShowSceneNotification notification) {
        if ((context == null) || (notification == null)) {
            return null;
        }
        return new UnlockNotificationItem(context, notification);
    }

    @Override
    public boolean supports(int type) {
        return (type == 101) || (type == 1) || (type == 107) || (type == 7) || (type == 108) || (type == 8);
    }
}
