/*
 * Extends a_3 from the Google Play services API package to override c, which receives a context,
 * looper, settings and callbacks but reads only the options argument.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

final class ClientFactory extends com.google.android.gms.common.api.a_2.a_3 {
    @Override
    public final com.google.android.gms.common.api.a_2.f c(Context context, Looper looper,
            com.google.android.gms.common.internal.d settings, Object options,
            com.google.android.gms.common.api.d.b callbacks, com.google.android.gms.common.api.d.c listener) {
        // An options object that is not a ClientOptions fails here with a ClassCastException.
        ClientOptions clientOptions = (ClientOptions) options;
        ClientOptions.check();
        throw null;
    }
}
