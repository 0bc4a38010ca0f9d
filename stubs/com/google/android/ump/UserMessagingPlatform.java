/* Stand-in for the User Messaging Platform SDK: not the real library. No consent form is ever required;
 * the privacy options form is a plain dialog saying so. */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setMessage("Ads are not personalised. Consent is not required.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
