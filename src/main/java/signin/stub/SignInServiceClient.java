/*
 * Client proxy that sends a sign-in request, made of a path segment and a callback binder, over
 * the sign-in service's binder interface.
 */
package signin.stub;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelHelper;

public final class SignInServiceClient extends BaseProxy {
    SignInServiceClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(PathSegment pathSegment, SignInCallbacks signInCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        // The argument order, parcelable then callback interface, must match what the receiving
        // side reads for transaction 12.
        ParcelHelper.writeParcelable(parcel, pathSegment);
        ParcelHelper.writeStrongInterface(parcel, signInCallbacks);
        transact(12, parcel);
    }
}
