/*
 * Adapts a plain Context to PermissionHost so that permission-rationale checks and activity
 * launches work whether or not the context is an Activity. An Activity uses its own APIs; any
 * other context falls back to reflection on PackageManager or to a new-task launch.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class PermissionHelper extends PermissionHost
{
    private Context context;

    public PermissionHelper(Context context)
    {
        this.context = context;
    }

    @Override
    public Context getContext()
    {
        return this.context;
    }

    @Override
    public boolean checkPermission(String permission)
    {
        // Before API 23 there are no runtime permissions, so no rationale is reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (this.context instanceof Activity) {
            return ((Activity)this.context).shouldShowRequestPermissionRationale(permission);
        }
        PackageManager packageManager = this.context.getPackageManager();
        try
        {
            // Looks up a public shouldShowRequestPermissionRationale(String) on the runtime
            // PackageManager class. Any failure, whether the method is missing, invocation throws
            // or the result is null, is swallowed and yields false.
            Method method = packageManager.getClass().getMethod("shouldShowRequestPermissionRationale", new Class[] { String.class });
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return ((Boolean)method.invoke(packageManager, new Object[] { permission })).booleanValue();
        }
        catch (Exception e) {}
        return false;
    }

    @Override
    public void startActivityForResult2(Intent intent, int requestCode)
    {
        if ((this.context instanceof Activity))
        {
            ((Activity)this.context).startActivityForResult(intent, requestCode);
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
        // context. No result comes back, and requestCode goes unused.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
