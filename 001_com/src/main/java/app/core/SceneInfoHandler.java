package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Supplies the scene info for one or more scene action types.
 */
public interface SceneInfoHandler {

    /**
     * Must be cheap and side-effect free; SceneFactory asks each handler in order.
     */
    boolean supports(int sceneActionType);

    SceneInfoHolder createInfo(Context context, InfoShowSceneNotification notification);
}
