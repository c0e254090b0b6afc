package com.fenlerex.screen.recorder.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.os.Build;
import android.text.TextUtils;

import app.core.DebugFlags;

import java.lang.reflect.Method;

/**
 * APIs for Permission operations.
 */
public class PermissionOps {
  /**
   * Get operation code whose mode reflects a permission state. The permission code is
   * looked up through the hidden method {@code AppOpsManager#permissionToOpCode(String)}.
   * This method returns a negative value if AppOpsService do not support check state of
   * this permission.
   * <p/>
   * This method makes sure that RECORD_AUDIO and CAMERA permission codes are returned
   * even when the reflective lookup is unavailable.
   */
  public static int getOpCode(String permission) {
    // Negative means AppOpsService cannot report this permission's state.
    int opCode = -1;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        // permissionToOpCode is hidden, so it is reached through reflection and any failure falls
        // back to the fixed table.
        Method permissionToOpCode = AppOpsManager.class.getMethod("permissionToOpCode", String.class);
        // The method is static, so the receiver argument is ignored.
        Object object = permissionToOpCode.invoke(AppOpsManager.class, permission);
        opCode = (Integer) object;
      } catch (Exception e) {
        // If failed invoke the method, use the old way.
        if (DebugFlags.debugEnabled) e.printStackTrace();
        opCode = -1;
      }
    }
    if (opCode < 0) {
      opCode = mapPermissionToOpCode(permission);
    }
    return opCode;
  }

  /**
   * If AppOpsService do not support check state of this permission, code returned from
   * this method will be negative.
   */
  private static int mapPermissionToOpCode(String permission) {
    // Fixed op codes for the two permissions this class is required to cover when reflection
    // fails.
    if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
      // op code of RECORD_AUDIO
      return 27;
    } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
      // op code of CAMERA
      return 26;
    }
    return -1;
  }
}
