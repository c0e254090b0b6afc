/*
 * A GoogleApi client with no options that sends TelemetryData to a remote service. The static key,
 * builder and Api named ClientTelemetry.API are shared by every instance, and log wraps each
 * request in a task API call that runs on the connected TelemetryServiceClient.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ClientTelemetryClient extends GoogleApi<Api.ApiOptions.NoOptions> implements TelemetryLoggingClient {

    /**
     * Static, so every instance looks up the same connected client under this key.
     */
    private static final Api.ClientKey<TelemetryServiceClient> clientKey = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<TelemetryServiceClient, Api.ApiOptions.NoOptions> clientBuilder =
            new ServiceClientBuilder();

    private static final Api<Api.ApiOptions.NoOptions> clientApi =
            new Api<>("ClientTelemetry.API", clientBuilder, clientKey);

    public ClientTelemetryClient(Context context) {
        super(context, clientApi, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> log(final TelemetryData request) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(com.google.android.gms.internal.base.d.a);
        // The call needs the feature set given above and does not try to resolve it when the
        // service lacks it.
        builder.setAutoResolveMissingFeatures(false);
        builder.run((RemoteCall<TelemetryServiceClient, TaskCompletionSource>) (client, taskCompletionSource) -> {
            // Runs once the service is bound: the request goes to logTelemetryData, and c(null) is
            // then called on the completion source.
            client.getService().logTelemetryData(request);
            taskCompletionSource.c(null);
        });
        return d(builder.build());
    }
}
