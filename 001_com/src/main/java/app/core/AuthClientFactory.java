/*
 * Builds the Api.Client for a Google API registration: buildClient casts the generic options to
 * AuthOptions and passes them, with the context, looper, settings and both connection callbacks,
 * to the b constructor.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.b;

final class AuthClientFactory extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(
            Context context,
            Looper looper,
            ClientSettings settings,
            Object options,
            GoogleApiClient.ConnectionCallbacks connectionCallback,
            GoogleApiClient.OnConnectionFailedListener connectionFailedCallback) {
        // The cast throws ClassCastException if the Api was registered with options of another
        // type.
        AuthOptions authOptions = (AuthOptions) options;
        return new b(context, looper, settings, authOptions, connectionCallback, connectionFailedCallback);
    }
}
