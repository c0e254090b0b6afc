/*
 * Reports whether all the given Android permissions are granted, sending RECORD_AUDIO to its own
 * PermissionUtils check and every other permission to the generic one.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public final class PermissionChecker2 implements PermissionChecker
{
	private boolean checkPermission(Context context, String permission)
	{
		return TextUtils.equals(permission, "android.permission.RECORD_AUDIO")
				? PermissionUtils.hasRecordAudioPermission(context, permission)
				: PermissionUtils.hasPermission(context, permission);
	}

	@Override
	public boolean hasPermissions(Context context, String... permissions)
	{
		return checkAll(context, Arrays.asList(permissions));
	}

	/**
	 * Stops at the first denied permission, and an empty list returns true.
	 */
	public boolean checkAll(Context context, List<String> permissions)
	{
		for (String permission : permissions)
		{
			// Permission not granted
			if (!checkPermission(context, permission)) return false;
		}
		return true;
	}
}
