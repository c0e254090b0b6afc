/*
 * Carries a result code, an optional Intent and a version number, maps the code to one of two
 * Status constants, and writes all three into a safe-parcel object as fields 1, 2 and 3.
 */
package app.core;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ApiResult extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable implements com.google.android.gms.common.api.Result  {
    public static final Parcelable.Creator<ApiResult> CREATOR = new ApiResultCreator();
    private final int versionCode;
    @Nullable
    private Intent data;
    private int resultCode;

    @Override
    public final Status getStatus() {
        // Only a code of exactly 0 yields the first constant; any other value, negative ones
        // included, yields the second.
        return this.resultCode == 0 ? Status.x : Status.a1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned header position must reach finishObjectHeader after every field is written,
        // so the object's total length can be filled in.
        int x = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        SafeParcelWriter.writeInt(parcel, 2, this.resultCode);
        // With the final false, a null Intent is left out of the parcel instead of being written
        // as an empty field.
        SafeParcelWriter.writeParcelable(parcel, 3, this.data, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, x);
    }

    ApiResult(int versionCode, int resultCode, @Nullable Intent data) {
        this.versionCode = versionCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public ApiResult() {
        this(0, null);
    }

    // The arguments are ignored; always creates a version 2 result with code 0 and no data
    private ApiResult(int ignoredCode, @Nullable Intent ignoredData) {
        this(2, 0, null);
    }

}
