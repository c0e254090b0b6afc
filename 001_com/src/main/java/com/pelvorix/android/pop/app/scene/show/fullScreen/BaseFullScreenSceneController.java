/*
 * Runs one full-screen scene by pairing a SceneListener with a FullScreenStyle. isReady requires
 * both to be present and enabled. onCreate inflates the style's layout as the activity content,
 * binds it, and then tells the scene it is shown. Every style action goes to the scene and then
 * finishes the activity, whatever its action value. onDestroy drops both references, which is why
 * onBack checks the scene for null.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvorix.android.pop.app.scene.show.fullScreen.style.FullScreenStyle;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;

import app.core.SceneEvent;
import app.core.SceneListener;

public class BaseFullScreenSceneController implements FullScreenSceneController {

    protected Context context;
    private SceneListener scene;
    private FullScreenStyle style;

    public BaseFullScreenSceneController(Context context, SceneListener scene, FullScreenStyle style) {
        this.context = context;
        this.scene = scene;
        this.style = style;
    }

    @Override
    public boolean isReady() {
        return scene != null && style != null && scene.isEnabled() && style.isEnabled();
    }

    @Override
    public void onCreate() {
        View contentView = inflateView();
        style.bindView(contentView, new FullScreenStyle.StyleActionListener() {
            @Override
            public void onAction(SceneEvent sceneEvent) {
                scene.onAction(sceneEvent);
                finishActivity();
            }
        });
        scene.onShow();
    }

    @Override
    public void onBack() {
        if (scene != null) {
            scene.onBack();
        }
    }

    @Override
    public void onDestroy() {
        scene = null;
        if (style != null) {
            style.onDestroy();
            style = null;
        }
    }

    /**
     * Assumes the context is an Activity; any other context throws ClassCastException.
     */
    protected void finishActivity() {
        Activity activity = (Activity) context;
        activity.finish();
    }

    /**
     * Inflated without a parent and then set as the whole content view of the activity.
     */
    private View inflateView() {
        LayoutInflater inflater = ThemedLayoutInflater.from(context);
        View contentView = inflater.inflate(style.getLayoutId(), null);
        ((Activity) context).setContentView(contentView);
        return contentView;
    }
}
