/* Stand-in for the User Messaging Platform SDK: not the real library. Consent is never required: the first
 * update sets the shared status to NOT_REQUIRED, after which ads may be requested. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final int UNKNOWN = 0;
    private static final int NOT_REQUIRED = 1;

    /** Shared by every instance, like the stored state of a real consent client. */
    private static int status = UNKNOWN;

    public boolean canRequestAds() {
        return status != UNKNOWN;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            status = NOT_REQUIRED;
            success.onConsentInfoUpdateSuccess();
        });
    }

    public interface OnConsentInfoUpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {

        void onConsentInfoUpdateFailure(FormError error);
    }
}
