package app.core;

import android.text.TextUtils;

public class ActionFactory {
	/**
	 * An empty id returns the action unconfigured; otherwise it is enabled with threshold 2 for
	 * "delete_file" and 1 for every other id.
	 */
	public static RateTrigger createAction(String actionId) {
		RateTrigger action = new RateTrigger(actionId);
		if (TextUtils.isEmpty(actionId)) {
			return action;
		}
		action.setThreshold("delete_file".equals(actionId) ? 2 : 1);
		action.setEnabled(true);
		return action;
	}
}
