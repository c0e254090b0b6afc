/*
 * Result carrying a list of names and an optional message, written to a Parcel in the safe-parcel
 * format. getStatus picks between two Status constants depending on whether message is null.
 * writeToParcel stores names as field 1 and message as field 2.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class ParcelableStatusResult extends AbstractSafeParcelable implements Result {
    /**
     * ParcelableStatusResultCreator rebuilds instances from a Parcel, so its field ids must match
     * the 1 and 2 written in writeToParcel.
     */
    public static final Parcelable.Creator<ParcelableStatusResult> CREATOR = new ParcelableStatusResultCreator();
    private final List<String> names;
    @Nullable
    private final String message;

    public ParcelableStatusResult(List<String> list, @Nullable String str) {
        this.names = list;
        this.message = str;
    }

    @Override
    public final Status getStatus() {
        return this.message != null ? Status.x : Status.a1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeStringList(parcel, 1, this.names, false);
        SafeParcelWriter.writeString(parcel, 2, this.message, false);
        SafeParcelWriter.b(parcel, header);
    }
}
