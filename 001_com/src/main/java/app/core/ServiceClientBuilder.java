/*
 * Supplies ServiceClient instances: the overridden d builds a new ServiceClient from the context,
 * looper, client settings and the two callback objects it receives.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

final class ServiceClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
  @Override
  public final com.google.android.gms.common.api.a_2.f d(Context context, Looper looper, com.google.android.gms.common.internal.d clientSettings, Object options, com.google.android.gms.common.api.internal.f connectionCallbacks, com.google.android.gms.common.api.internal.m onConnectionFailedListener) {
    return new ServiceClient(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
  }
}
