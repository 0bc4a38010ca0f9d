/*
 * Receives sign-in callback transactions on a binder under a fixed interface descriptor and
 * decodes each known code's parcelable arguments in order. Only code 8 reaches a subclass, through
 * onSignInComplete.
 */
package signin.stub;

import android.os.Parcel;

import binder.BaseStub;
import binder.ParcelHelper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import common.ConnectionState;

public abstract class SignInCallbacksStub extends BaseStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Only transaction 8 is forwarded; the other known codes are read and dropped.
    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Each branch reads its arguments in the order they were written, for example code 3 reads
        // ConnectionState before SignInResponse; reading out of order would misparse the parcel.
        if (i == 3) {
            ConnectionState connectionState = (ConnectionState) ParcelHelper.createParcelable(parcel, ConnectionState.CREATOR);
            SignInResponse signInResponse = (SignInResponse) ParcelHelper.createParcelable(parcel, SignInResponse.CREATOR);
        } else if (i == 4) {
            Status status = (Status) ParcelHelper.createParcelable(parcel, Status.CREATOR);
        } else if (i == 6) {
            Status status2 = (Status) ParcelHelper.createParcelable(parcel, Status.CREATOR);
        } else if (i == 7) {
            Status status3 = (Status) ParcelHelper.createParcelable(parcel, Status.CREATOR);
            GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) ParcelHelper.createParcelable(parcel, GoogleSignInAccount.CREATOR);
        } else if (i == 8) {
            onSignInComplete((ItemClickListener) ParcelHelper.createParcelable(parcel, ItemClickListener.CREATOR));
        } else if (i != 9) {
            // Codes other than 3, 4, 6, 7, 8 and 9 are reported as not handled, and no reply is
            // written.
            return false;
        } else {
            SignInRecord signInRecord = (SignInRecord) ParcelHelper.createParcelable(parcel, SignInRecord.CREATOR);
        }
        // Every handled code, including those whose values are discarded, gets a no-exception
        // reply.
        parcel2.writeNoException();
        return true;
    }
}
