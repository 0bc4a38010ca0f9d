/* Stand-in for the consent-form client: not the real library. Holds the listener for a closed consent form. */
package consent;

public final class ConsentDialog {

    private ConsentDialog() {
    }

    public interface DismissListener {

        /** error is null when the form closed normally. */
        void onConsentFormDismissed(ConsentError error);
    }
}
