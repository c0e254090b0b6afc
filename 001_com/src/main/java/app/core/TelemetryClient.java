/*
 * An Api.Client that adds connect and disconnect hooks, a service lookup and a sign-in callback
 * setter.
 */
package app.core;

import com.google.android.gms.common.api.Api;

public interface TelemetryClient extends Api.Client {
    void onConnected();

    void disconnect();

    void getService(com.google.android.gms.common.internal.j accessor, boolean flag);

    void setCallback(SignInCallback callback);
}
