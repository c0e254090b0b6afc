/*
 * Forwards analytics calls to one measurement SDK object held in a final field, under readable
 * method names. Every instance method makes one call on that delegate with its arguments
 * unchanged, except that setUserProperty and the default-event-params pair add a fixed boolean
 * flag; non-void methods return that call's result as is. No checks or caching happen here, so the
 * size, nullability, permission and worker-thread annotations are the only stated contract.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import java.util.List;
import java.util.Map;

/**
 * Delegates every call to the measurement SDK instance.
 */
public class AnalyticsWrapper {

    /**
     * Declared here so callers can name the SDK listener type through this class; setEventListener
     * passes the listener to the delegate without wrapping it.
     */
    public interface EventListener extends com.google.android.gms.measurement.internal.c6 { }
    /**
     * Assigned once in the constructor; the wrapper keeps no other state, so all behaviour and
     * thread rules come from this object.
     */
    private final com.google.android.gms.internal.measurement.w2 delegate;

    /**
     * The caller must hold all three listed permissions; the result comes from chaining two calls
     * on the SDK class, the second of which yields the wrapper.
     */
    @NonNull
    @RequiresPermission(allOf = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WAKE_LOCK"
    })
    public static AnalyticsWrapper create(@NonNull Context context,
                                                              @NonNull String appId,
                                                              @NonNull String appVersion,
                                                              @Nullable String cpVendor,
                                                              @NonNull Bundle config) {
        return com.google.android.gms.internal.measurement.w2.t(context, appId, appVersion, cpVendor, config).u();
    }

    /**
     * The name must be 1 to 24 characters per the annotation, but nothing here enforces it; a null
     * origin or params is passed on as null.
     */
    public void logEvent(@NonNull @Size(min = 1, max = 24) String name, @Nullable String origin, @Nullable Bundle params) {
        delegate.A(name, origin, params);
    }

    public void setCurrentScreen(@NonNull Activity activity,
                                 @Nullable @Size(min = 1, max = 36) String screenName,
                                 @Nullable @Size(min = 1, max = 36) String screenClassOverride) {
        delegate.C(activity, screenName, screenClassOverride);
    }

    public void setUserId(@NonNull @Size(min = 1) String id) {
        delegate.F(id);
    }

    public void setUserProperty(@NonNull String origin, @NonNull String name, @NonNull Object value) {
        delegate.y(origin, name, value, true);
    }

    /**
     * Uses the same delegate method as getDefaultEventParams, with the flag false instead of true,
     * and drops its return value.
     */
    @Nullable
    public void setDefaultEventParams(@NonNull Bundle params) {
        delegate.d(params, false);
    }

    @Nullable
    public Bundle getDefaultEventParams(@NonNull Bundle params) {
        return delegate.d(params, true);
    }

    @Nullable
    public String getGmpAppId() {
        return delegate.G();
    }

    /**
     * Must be called off the main thread per the annotation, as must getMaxUserProperties and
     * getUserProperties.
     */
    @NonNull
    @WorkerThread
    public List<Bundle> getConditionalProperties(@Nullable String origin, @Nullable @Size(min = 1, max = 23) String clearConditionalProperties) {
        return delegate.B(origin, clearConditionalProperties);
    }

    public void setConditionalUserProperty(@NonNull String conditionalUserProperty, @NonNull String appId, @NonNull Bundle appVersion) {
        delegate.x(conditionalUserProperty, appId, appVersion);
    }

    @WorkerThread
    public int getMaxUserProperties(@NonNull @Size(min = 1) String packageName) {
        return delegate.e(packageName);
    }

    @NonNull
    @WorkerThread
    public Map<String, Object> getUserProperties(@Nullable String appId, @Nullable @Size(min = 1, max = 24) String appVersion, boolean conditionalProperty) {
        return delegate.b(appId, appVersion, conditionalProperty);
    }

    @Nullable
    public String getAppInstanceId() {
        return delegate.H();
    }

    @Nullable
    public String getCurrentScreenClass() {
        return delegate.a();
    }

    @Nullable
    public String getCurrentScreenName() {
        return delegate.J();
    }

    public long getLastEventTime() {
        return delegate.I();
    }

    @Nullable
    public String getAppId() {
        return delegate.f();
    }

    public void setEventListener(@NonNull EventListener listener) {
        delegate.w(listener);
    }

    public void clearConditionalProperty(@NonNull @Size(min = 1) String name) {
        delegate.E(name);
    }

    public void setConsentSettings(@NonNull Bundle consentSettings) {
        delegate.z(consentSettings);
    }

    public void setConsent(@NonNull Bundle consentSettings) {
        delegate.D(consentSettings);
    }

    public final void setDataCollectionEnabled(boolean enabled) {
        delegate.g(enabled);
    }

    public AnalyticsWrapper(com.google.android.gms.internal.measurement.w2 delegate){this.delegate = delegate;}
}
