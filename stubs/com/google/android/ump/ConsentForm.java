/* Stand-in for the User Messaging Platform SDK: not the real library. Holds the listener for a closed consent form. */
package com.google.android.ump;

public final class ConsentForm {

    private ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {

        /** error is null when the form closed normally. */
        void onConsentFormDismissed(FormError error);
    }
}
