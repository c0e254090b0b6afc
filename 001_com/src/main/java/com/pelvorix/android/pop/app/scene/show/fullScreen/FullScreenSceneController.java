/*
 * Lifecycle an activity drives: isReady first, then onCreate, onBack, onDestroy.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen;

public interface FullScreenSceneController {

    boolean isReady();

    void onCreate();

    void onBack();

    void onDestroy();
}
