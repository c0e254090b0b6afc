/*
 * Scene handler for an unlock dialog. It reacts to dialog actions by starting an unlock through
 * UnlockManager, logs an ad-show event and reports the dialog's trace route on release, and
 * enables the dialog only when its lock id passes the local check.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.app.log.viewHolder.PpTraceReporter;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.Logger;

import app.core.DialogSceneHandler;
import app.core.SceneEvent;
import app.core.SearchItem;

public class UnlockDialogItem extends DialogSceneHandler {

    /**
     * The scene passed to the constructor, narrowed to InfoUnlockDialog; any other scene type
     * makes the constructor throw ClassCastException.
     */
    private InfoUnlockDialog dialog3;

    public UnlockDialogItem(Context context, InfoShowSceneDialog scene) {
        super(context, scene);
        dialog3 = (InfoUnlockDialog) scene;
    }

    @Override
    public void handleAction(SceneEvent event) {
        // The base handler runs first, even when the event is null.
        super.handleAction(event);
        if (event == null) {
            return;
        }
        switch (event.action) {
            // Action 3 starts the unlock. Action 4 passes a SearchItem's text to
            // UnlockStats.logEmptyEvent; other actions do nothing here.
            case 3:
                sendActionEvent();
                break;
            case 4:
                if (event instanceof SearchItem) {
                    UnlockStats.logEmptyEvent(((SearchItem) event).text, dialog3.from, "click", "lacp");
                }
                break;
        }
    }

    private void sendActionEvent() {
        // A zero or negative action type means no unlock request is sent.
        if (dialog3.sceneActionType <= 0) {
            return;
        }
        UnlockManager.UnlockRequest request = new UnlockManager.UnlockRequest();
        request.setContext(context);
        request.setMode(2);
        request.setLockId(dialog3.lock_Id);
        request.setRoute(TraceRoute.create(dialog3.from, dialog3.lock_Id));
        request.setSceneType(dialog3.sceneType);
        request.setActionType(dialog3.sceneActionType);
        request.setFrom(dialog3.from);
        UnlockManager.getInstance().requestUnlock(request);
    }

    @Override
    public void release() {
        super.release();
        UnlockStats.logAdShow(dialog3.lock_Id, dialog3.from, "show", dialog3.adType);
        PpTraceReporter.reportTrace(dialog3.getRoute());
    }


    @Override
    public boolean isEnabled() {
        // A missing lock id disables the dialog and logs new-user error code 2. Otherwise
        // UnlockUtils.checkLocalById decides.
        if (dialog3 == null || TextUtils.isEmpty(dialog3.lock_Id)) {
            Logger.d("========lock_Id 为空");
            UnlockStats.logNewUserError(2);
            return false;
        } else {
            return UnlockUtils.checkLocalById(dialog3.lock_Id, true);
        }
    }
}
