package app.core;

import android.app.Activity;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.app.scene.show.fullScreen.BaseFullScreenSceneController;
import com.pelvorix.android.pop.app.scene.show.fullScreen.FullScreenSceneController;
import com.pelvorix.android.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle02;

/**
 * Makes the controller of a full-screen scene: the scene's holder with its style. The action
 * button (action 1) goes on to the host's target.
 */
public class FullScreenControllerFactory {
    public static FullScreenSceneController create(Activity activity, InfoShowSceneFullScreen scene) {
        if (activity == null || scene == null) {
            return null;
        }
        SceneHolder holder = new SceneHolder(activity, scene) {
            @Override
            public void onAction(SceneEvent event) {
                super.onAction(event);
                if (event != null && event.action == 1) {
                    openMainScreen();
                }
            }
        };
        return new BaseFullScreenSceneController(activity, holder, new SceneFullScreenStyle02(activity, scene));
    }
}
