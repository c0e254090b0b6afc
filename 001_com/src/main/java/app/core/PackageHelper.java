package app.core;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;

import androidx.annotation.RecentlyNonNull;
import androidx.core.util.Pair;

import com.google.android.gms.common.util.PlatformVersion;

/**
 * Thin wrapper around the {@link PackageManager} of a context.
 */
public class PackageHelper {
    @RecentlyNonNull
    protected final Context context;

    /**
     * Checks whether a particular permission has been granted for a particular process.
     *
     * @param permission name of the permission whose status is to be checked
     * @return {@link PackageManager#PERMISSION_GRANTED} if you have the
     * permission, or {@link PackageManager#PERMISSION_DENIED} if not.
     */
    public int checkCallingOrSelfPermission(@RecentlyNonNull String permission) {
        // Checks the permission for the IPC caller, or for this process when no IPC call is in
        // progress.
        return this.context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Checks whether a particular permission has been granted for a particular package.
     *
     * @param permission name of the permission whose status is to be checked
     * @param packageName name of the package to check
     * @return {@link PackageManager#PERMISSION_GRANTED} if you have the
     * permission, or {@link PackageManager#PERMISSION_DENIED} if not.
     */
    public int checkPermission(@RecentlyNonNull String permission, @RecentlyNonNull String packageName) {
        return this.context.getPackageManager().checkPermission(permission, packageName);
    }

    /**
     * Retrieves the application info of a package.
     *
     * @param packageName name of the package whose application info is to be retrieved
     * @param flags       additional option flags to modify the data returned.
     * @return {@link ApplicationInfo}.
     * @throws PackageManager.NameNotFoundException Thrown when given package name is invalid.
     */
    @RecentlyNonNull
    public ApplicationInfo getApplicationInfo(@RecentlyNonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Returns the application's package label content identified by package name.
     *
     * @param packageName the name of the package whose application name is to be retrieved.
     * @return Application package's label.
     * @throws PackageManager.NameNotFoundException Thrown when given package name is not found.
     */
    @RecentlyNonNull
    public CharSequence getApplicationLabel(@RecentlyNonNull String packageName) throws PackageManager.NameNotFoundException {
        // Looks up the package again, so NameNotFoundException is thrown if it is not installed.
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    /**
     * Returns the application's package label content and application's icon for the supplied
     * package name.
     *
     * @param packageName the name of the package whose data to be retrieved.
     * @return Pair of application package's label and application's icon.
     * @throws PackageManager.NameNotFoundException Thrown when given package name is not found.
     */
    @RecentlyNonNull
    public Pair<CharSequence, Drawable> getApplicationLabelAndIcon(@RecentlyNonNull String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(packageName, 0);
        return Pair.create(this.context.getPackageManager().getApplicationLabel(applicationInfo), this.context.getPackageManager().getApplicationIcon(applicationInfo));
    }

    /**
     * Retrieves information about a package.
     *
     * @param packageName name of the package to query.
     * @param flags       flags to refine the returned result.
     * @return {@link PackageInfo} object with package flags set.
     * @throws PackageManager.NameNotFoundException Thrown when given package name is not found.
     */
    @RecentlyNonNull
    public PackageInfo getPackageInfo(@RecentlyNonNull String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Returns {@code true} if the {@link Binder#getCallingUid()} is an instant app.
     *
     *
     * @return {@code true} if the({@link Binder#getCallingUid()}) is an instant app, otherwise
     * returns {@code false}.
     */
    public boolean isCallerInstantApp() {
        // A call from this app's own uid is answered from the context, with no need for the
        // package manager.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantApps.isInstantApp(this.context);
        }
        // Looking up the caller by uid is done only when PlatformVersion.k() holds; an unknown uid
        // gives false.
        if (PlatformVersion.k()) {
            String nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return this.context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }

    /**
     * Helper method to check if the {@code packageName} is owned by the {@code uid}.
     *
     * @param uid Uid to check {@code packageName} against.
     * @param packageName Package name.
     * @return true if the {@code packageName} belongs to the {@code uid}, otherwise returns false.
     */
    @TargetApi(19)
    public final boolean isPackageOwnedByUid(int uid, @RecentlyNonNull String packageName) {
        // AppOpsManager.checkPackage throws SecurityException when the package does not belong to
        // the uid, and that is turned into false.
        if (PlatformVersion.f()) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) this.context.getSystemService("appops");
                if (appOpsManager == null) {
                    // A missing AppOpsManager is a hard failure here rather than a quiet false.
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                appOpsManager.checkPackage(uid, packageName);
                return true;
            }
            catch (SecurityException ex) {
                return false;
            }
        }
        // Without the check above, ownership is found by listing the uid's packages and looking
        // for an exact name match.
        String[] packageNames = this.context.getPackageManager().getPackagesForUid(uid);
        if (packageName != null && packageNames != null) {
            for (String name : packageNames) {
                if (packageName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Constructor.
     *
     * @param context Context of the package.
     */
    public PackageHelper(@RecentlyNonNull Context context) {
        this.context = context;
    }
}
