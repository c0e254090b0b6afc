/*
 * Creates the service client: c casts the untyped options argument to ServiceApi.Options and
 * passes it, with the context, looper, settings and both listener arguments, to a new
 * ServiceClient.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

final class ApiClientFactory extends com.google.android.gms.common.api.a_2.a_3 {
    @Override
    public final com.google.android.gms.common.api.a_2.f c(Context context, Looper looper,
            com.google.android.gms.common.internal.d settings, Object options,
            com.google.android.gms.common.api.d.b callbacks,
            com.google.android.gms.common.api.d.c failedListener) {
        ServiceApi.Options apiOptions = (ServiceApi.Options) options;
        return new ServiceClient(context, looper, settings, apiOptions, callbacks, failedListener);
    }
}
