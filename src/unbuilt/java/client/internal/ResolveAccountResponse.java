/*
 * Parcelable response carrying an account accessor binder, a ConnectionResult and two boolean
 * options, written as fields 1 to 5. equals compares only the ConnectionResult and the accessor
 * interfaces resolved from each side's binder. It ignores the version code and both option flags.
 */
package client.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

import creator.ParcelCreator;
import parcelwriter.SafeParcelWriter;
import safeparcel.AbstractSafeParcelable;

public final class ResolveAccountResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR = new ParcelCreator(10);
    public final IBinder accountAccessorBinder;

    public final ConnectionResult connectionResult;

    public final boolean optionEnabled;

    public final int versionCode;

    public final boolean extraOptionEnabled;

    public ResolveAccountResponse(int i, IBinder iBinder, ConnectionResult connectionResult, boolean z, boolean z2) {
        super(0);
        this.versionCode = i;
        this.accountAccessorBinder = iBinder;
        this.connectionResult = connectionResult;
        this.optionEnabled = z;
        this.extraOptionEnabled = z2;
    }

    /**
     * Returns false for null or for another type, and true for the same instance. Otherwise the
     * connection results must be equal, and Checks.equal must accept the two resolved accessors.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj != null) {
            if (this != obj) {
                if (!(obj instanceof ResolveAccountResponse)) {
                    return false;
                }
                ResolveAccountResponse resolveAccountResponse = (ResolveAccountResponse) obj;
                // This side's connectionResult is dereferenced, so it must be non-null whenever
                // equals reaches this point.
                if (!this.connectionResult.equals(resolveAccountResponse.connectionResult)) {
                    return false;
                }
                // Each binder becomes an IAccountAccessor. An implementation that
                // queryLocalInterface finds in-process is used directly, otherwise a new
                // AccountAccessorRemote wraps the binder. A null binder yields a null accessor.
                IBinder iBinder = this.accountAccessorBinder;
                IAccountAccessor iAccountAccessor = null;
                IAccountAccessor ownAccessor;
                if (iBinder == null) {
                    ownAccessor = null;
                } else {
                    // Reading the field ensures AccountAccessorBase is initialized.
                    int i = AccountAccessorBase.DEFAULT_FLAGS;
                    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                    ownAccessor = queryLocalInterface instanceof IAccountAccessor ? (IAccountAccessor) queryLocalInterface : new AccountAccessorRemote(iBinder, "com.google.android.gms.common.internal.IAccountAccessor");
                }
                // The other response's binder goes through the same resolution, leaving
                // iAccountAccessor null when its binder is null.
                IBinder iBinder2 = resolveAccountResponse.accountAccessorBinder;
                if (iBinder2 != null) {
                    int i = AccountAccessorBase.DEFAULT_FLAGS;
                    IInterface queryLocalInterface = iBinder2.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                    iAccountAccessor = queryLocalInterface instanceof IAccountAccessor ? (IAccountAccessor) queryLocalInterface : new AccountAccessorRemote(iBinder2, "com.google.android.gms.common.internal.IAccountAccessor");
                }
                if (!Checks.equal(ownAccessor, iAccountAccessor)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // Field order is: 1 version code, 2 accessor binder, 3 connection result, 4 and 5 the two
        // options.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(20293, parcel);
        SafeParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.versionCode);
        // The binder itself is written as field 2, which is why equals has to resolve an interface
        // from it.
        SafeParcelWriter.writeBinder(parcel, 2, this.accountAccessorBinder);
        SafeParcelWriter.writeParcelable(parcel, 3, this.connectionResult, i);
        SafeParcelWriter.writeHeader(parcel, 4, 4);
        // Booleans are encoded as the int 1 or 0 under a 4-byte header.
        parcel.writeInt(this.optionEnabled ? 1 : 0);
        SafeParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.extraOptionEnabled ? 1 : 0);
        SafeParcelWriter.finishObjectHeader(beginObjectHeader, parcel);
    }
}
