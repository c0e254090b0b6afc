package app.core;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;

public class SingletonHolder {

    private static SingletonHolder INSTANCE = new SingletonHolder();

    /**
     * The shared client, created on first use.
     */
    @Nullable
    private PackageHelper holder = null;

    /**
     * Gets the shared client, creating it from the application context of the given context on the first call.
     *
     * @param context Any context
     */
    @RecentlyNonNull
    public static PackageHelper getClient(@RecentlyNonNull Context context) {
        return INSTANCE.getOrCreateClient(context);
    }

    /**
     * Gets the existing client or creates a new one.
     *
     * @param context Any context
     */
    @RecentlyNonNull
    public final synchronized PackageHelper getOrCreateClient(@RecentlyNonNull Context context) {
        if (null == holder) {
            Context applicationContext;
            // The application context is preferred so the shared client does not keep an Activity
            // alive. The given context is used only if that is null.
            if (context.getApplicationContext() != null) {
                applicationContext = context.getApplicationContext();
            } else {
                applicationContext = context;
            }

            this.holder = new PackageHelper(applicationContext);
        }

        return holder;
    }

}
