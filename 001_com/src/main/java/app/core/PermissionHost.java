/*
 * Abstract host supplying a Context, starting activities for a result, and checking named
 * permissions.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

public abstract class PermissionHost {

    public abstract Context getContext();

    public abstract void startActivityForResult2(Intent intent, int requestCode);

    public abstract boolean checkPermission(String permission);

}
