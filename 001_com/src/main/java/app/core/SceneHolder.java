package app.core;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.app.scene.show.fullScreen.SceneFullScreenActivity;
import com.pelvorix.android.pop.app.scene.show.fullScreen.SceneFullScreenLogger;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * Logs full-screen scene display and clicks against the scene's style and feature.
 */
public class SceneHolder implements SceneListener {
	protected Context context;
	protected InfoShowSceneFullScreen scene;

	public SceneHolder(Context context, InfoShowSceneFullScreen scene) {
		this.context = context;
		this.scene = scene;
	}
	
	@Override
	public void onShow() {
		SceneFullScreenLogger.logShow(scene.style, scene.feature);
	}
	
	@Override
	public void onAction(SceneEvent event) {
		if (event != null) {
			// Event type 2 is logged as a close click; any other type counts as an open click; a
			// null event logs nothing.
			if (event.action == 2) {
				SceneFullScreenLogger.logClickClose(scene.style, scene.feature);
			} else {
				SceneFullScreenLogger.logClickOpen(scene.style, scene.feature);
			}
		}
	}

	@Override
	public boolean isEnabled() {
		return scene != null;
	}

	/**
	 * Inside the full-screen activity the activity launches its own target; otherwise the file
	 * explorer is started with the "show_app" splash extra.
	 */
	public void openMainScreen() {
		if (context instanceof SceneFullScreenActivity) {
			((SceneFullScreenActivity) context).launchTarget();
		} else {
			Intent intent = new Intent(context, FileExplorerActivity.class);
			intent.putExtra("splash", "show_app");
			context.startActivity(intent);
		}
	}

	@Override
	public void onBack() {}
}
