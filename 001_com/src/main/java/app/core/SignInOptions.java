/*
 * Options value with a shared DEFAULT instance built through the private constructor, which stores
 * none of its nine arguments, so instances carry no state.
 */
package app.core;

import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;

public final class SignInOptions implements com.google.android.gms.common.api.a_2.d.c, com.google.android.gms.common.api.a_2.d {
    @RecentlyNonNull
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null);

    private SignInOptions(boolean offlineAccess, boolean idTokenRequested, @Nullable String serverClientId, boolean forceRefresh, @Nullable String hostedDomain, @Nullable String logSessionId, boolean waitForRefresh, @Nullable Long moduleVersion, @Nullable Long libraryVersion) {
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SignInOptions)) {
            return false;
        } else {
            SignInOptions other = (SignInOptions)o;
            // After the reference and type checks, the result is the conjunction of five n.a
            // calls, each given two nulls rather than fields of either object.
            return com.google.android.gms.common.internal.n.a(null, null)
                    && com.google.android.gms.common.internal.n.a(null, null)
                    && com.google.android.gms.common.internal.n.a(null, null)
                    && com.google.android.gms.common.internal.n.a(null, null)
                    && com.google.android.gms.common.internal.n.a(null, null);
        }
    }

    @Override
    public final int hashCode() {
        // A fixed array of constants is passed to n.b, so the hash is the same for every instance.
        Object[] values = new Object[]{false, false, null, false, false, null, null, null, null};
        return com.google.android.gms.common.internal.n.b(values);
    }
}
