/*
 * Parcelable holder for a version code, a ConnectionResult and an optional m0 value. It is written
 * in SafeParcel form under field ids 1, 2 and 3 and is read back through
 * ParcelableConnectionResultCreator.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.m0;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelableConnectionResult extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableConnectionResult> CREATOR = new ParcelableConnectionResultCreator();
    private final int versionCode;
    private final ConnectionResult connectionResult;
    @Nullable
    private final m0 accountResponse;

    ParcelableConnectionResult(int versionCode, ConnectionResult connectionResult, @Nullable m0 accountResponse) {
        this.versionCode = versionCode;
        this.connectionResult = connectionResult;
        this.accountResponse = accountResponse;
    }

    public ParcelableConnectionResult(int unused) {
        // Builds a result holding a ConnectionResult with code 8, version code 1 and no m0 value.
        this(new ConnectionResult(8, null), null);
    }

    private ParcelableConnectionResult(ConnectionResult connectionResult, @Nullable m0 accountResponse) {
        // Version code 1 is used for every object built through this constructor.
        this(1, connectionResult, null);
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    @Nullable
    public final m0 getResolveAccountResponse() {
        return this.accountResponse;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // beginObjectHeader returns the position of the header, which finishObjectHeader needs so
        // it can write the total size after the fields.
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.versionCode);
        SafeParcelWriter.writeParcelable(dest, 2, this.connectionResult, flags, false);
        // With the last argument false, a null m0 value is left out of the parcel rather than
        // written as a null marker.
        SafeParcelWriter.writeParcelable(dest, 3, this.accountResponse, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
