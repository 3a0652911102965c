/*
 * Parcelable request that carries an Account, a session id and a GoogleSignInAccount. It is
 * written in a field-numbered layout: field 1 holds the version code, then the account, the
 * session id and the sign-in account as fields 2 to 4.
 */
package client.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import creator.ParcelCreator;
import parcelwriter.SafeParcelWriter;
import safeparcel.AbstractSafeParcelable;

public final class AuthAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AuthAccountRequest> CREATOR = new ParcelCreator(9);
    public final Account account;

    public final GoogleSignInAccount signInAccount;
    public final int sessionId;

    public final int versionCode;

    public AuthAccountRequest(int i, Account account, int i2, GoogleSignInAccount googleSignInAccount) {
        super(0);
        this.versionCode = i;
        this.account = account;
        this.sessionId = i2;
        this.signInAccount = googleSignInAccount;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The value returned here must reach finishObjectHeader after the last field, so that the
        // object is closed around all four fields.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(20293, parcel);
        // Each int field gets an explicit header with its field id and a size of 4 bytes before
        // the raw writeInt.
        SafeParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.versionCode);
        // The Parcelable flags i are forwarded to nested parcelables.
        SafeParcelWriter.writeParcelable(parcel, 2, this.account, i);
        SafeParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.sessionId);
        SafeParcelWriter.writeParcelable(parcel, 4, this.signInAccount, i);
        SafeParcelWriter.finishObjectHeader(beginObjectHeader, parcel);
    }
}
