package app.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * Tracks the most recently created, started or resumed activity for the ForegroundWatcher.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

	private final ForegroundWatcher controller;
	private Activity activity;

	static ActivityTracker register(ForegroundWatcher controller, Application application) {
		ActivityTracker listener = new ActivityTracker(controller);
		application.registerActivityLifecycleCallbacks(listener);
		return listener;
	}

	private ActivityTracker(ForegroundWatcher controller) {
		this.controller = controller;
	}

	Activity getActivity() {
		return activity;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Release is decided on every pause, before the next activity's resume can replace the
		// tracked one.
		if (controller.shouldRelease()) {
			controller.release();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Only clears when the destroyed activity is the tracked one, so destroying an older
		// activity keeps the current reference.
		if (this.activity == activity) {
			this.activity = null;
		}
	}
}
