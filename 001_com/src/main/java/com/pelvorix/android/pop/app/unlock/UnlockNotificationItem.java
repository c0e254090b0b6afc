/*
 * Scene holder for an unlock notification. Starting it sends a deferred unlock request to
 * UnlockManager and logs a click; stopping it logs a show event. hasScene admits the scene only
 * when the base check passes, the scene is an InfoUnlockNotification, and its lock id is non-empty
 * and passes UnlockUtils.checkLocalById.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockNotification;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.Logger;

import app.core.SceneInfoHolder;

public class UnlockNotificationItem extends SceneInfoHolder {

    public UnlockNotificationItem(Context context, InfoShowSceneNotification scene) {
        super(context, scene);
    }

    @Override
    public void onStart() {
        // Throws ClassCastException if the scene is not an InfoUnlockNotification.
        InfoUnlockNotification sceneNotification = (InfoUnlockNotification) this.scene;
        UnlockManager.UnlockRequest request = new UnlockManager.UnlockRequest();
        request.setContext(context);
        request.setMode(4);
        request.setLockId(sceneNotification.lockId);
        // Route and from come from the action type, not from the notification's own from field:
        // action 1 or 101 gives "newfile2", anything else gives null.
        request.setRoute(TraceRoute.create(featureForActionType(sceneNotification.sceneActionType), sceneNotification.lockId));
        request.setSceneType(sceneNotification.sceneType);
        request.setActionType(sceneNotification.sceneActionType);
        request.setShowLater(true);
        request.setFrom(featureForActionType(sceneNotification.sceneActionType));
        UnlockManager.getInstance().requestUnlock(request);

        String from = sceneNotification.from;
        String feature = sceneNotification.lockId;
        // This click log uses the notification's own from, and logFeatureAction drops the event
        // when that value is empty.
        UnlockStats.logFeatureAction(feature, "click", from);
    }

    @Override
    public void onStop() {
        // A head-up notification logs "show_out"; any other logs "show_in".
        String action = this.scene.isHeadUp ? "show_out" : "show_in";
        InfoUnlockNotification sceneNotification = (InfoUnlockNotification) scene;
        String feature = sceneNotification.lockId;
        String from = sceneNotification.from;
        UnlockStats.logFeatureAction(feature, action, from);
    }

    @Override
    public boolean hasScene() {
        if (!super.hasScene()) {
            return false;
        } else if (scene instanceof InfoUnlockNotification) {
            InfoUnlockNotification info = (InfoUnlockNotification) scene;
            if (TextUtils.isEmpty(info.lockId)) {
                Logger.d("========lockid 为空");
                return false;
            } else {
                return UnlockUtils.checkLocalById(info.lockId, true);
            }
        } else {
            Logger.d("========InfoUnlockNotification 类型不匹配");
            return false;
        }
    }

    /**
     * Example: actionType 101 returns "newfile2"; actionType 0 returns null, which leaves both the
     * request's from and its route feature null.
     */
    private String featureForActionType(int actionType) {
        if (actionType == 1
                || actionType == 101) {
            return "newfile2";
        } else {
            return null;
        }
    }
}
