/*
 * Notification-style guide scene shown only when the base scene conditions hold and NewFileMonitor
 * allows the new-file float. Starting it reports a click event and opens a styled dialog, and
 * stopping it reports a show event.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle02;
import com.pelvorix.android.util.Logger;

public class GuideNotification extends SceneInfoHolder {

	public GuideNotification(Context context, InfoShowSceneNotification scene) {
		super(context, scene);
	}

	@Override
	public boolean hasScene() {
		if (super.hasScene()) {
			if (!NewFileMonitor.getInstance().shouldShowNewFileFloat()) {
				Logger.d("========isShowGuide 不满足");
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		GuideStatistics.reportGuideEvent("guide_noti", "noti_click");

		SceneDialogStyle02.InfoShowSceneDialogStyle02 style = new SceneDialogStyle02.InfoShowSceneDialogStyle02();
		style.sceneType = scene.sceneType;
		style.sceneActionType = scene.sceneActionType;
		style.dialogStyle = 2;
		// An empty button, message or title each falls back to the same string resource, and an
		// empty icon name falls back to a drawable id.
		if (TextUtils.isEmpty(style.btn)) {
			style.btn = AppStrings.getString(2131821189);
		}

		if (TextUtils.isEmpty(style.msg)) {
			style.msg = AppStrings.getString(2131821189);
		}

		if (TextUtils.isEmpty(style.title)) {
			style.title = AppStrings.getString(2131821189);
		}
		if (TextUtils.isEmpty(style.icon)) {
			style.iconId = 2131232328;
		}
		style.topBg = 2131231681;

		style.switchTxt1 = AppStrings.getString(2131821662);
		style.switchTxt2 = AppStrings.getString(2131821663);

		// Uses the application context when the holder was built without a context.
		SceneShowHelper.showDialog(context == null ? FexApplication.getInstance() : context, style);
	}

	@Override
	public void onStop() {
		GuideStatistics.reportGuideEvent("guide_noti", "show");
	}
}
