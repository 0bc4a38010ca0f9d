/* Stand-in for the consent-form client: not the real library. No consent form is ever required;
 * the privacy options form is a plain dialog saying so. */
package consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentManager {

    private ConsentManager() {
    }

    public static ConsentState getConsentState(Context context) {
        return new ConsentState();
    }

    public static void loadAndShowFormIfRequired(Activity activity, ConsentDialog.DismissListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentDialog.DismissListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setMessage("Ads are not personalised. Consent is not required.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
