/*
 * Looks up the installation id through CommonUtils.z on the first request and returns the stored
 * value afterwards.
 */
package app.core;

import android.content.Context;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

public class InstallationIdProvider implements InstallationIdSource
{
  private final Context context;
  private String installationId;
  private boolean loaded = false;

  public InstallationIdProvider(Context context)
  {
    this.context = context;
  }

  @Override
  public String getInstallationId()
  {
    if (!loaded)
    {
      installationId = CommonUtils.z(context);
      // Set even when the lookup gives null, so a null result is kept and not looked up again.
      loaded = true;
    }
    if (installationId != null) {
      return installationId;
    }
    return null;
  }
}
