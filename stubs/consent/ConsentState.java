/* Stand-in for the consent-form client: not the real library. Consent is never required: the first
 * update sets the shared status to NOT_REQUIRED, after which ads may be requested. */
package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentState {

    private static final int UNKNOWN = 0;
    private static final int NOT_REQUIRED = 1;

    /** Shared by every instance, like the stored state of a real consent client. */
    private static int status = UNKNOWN;

    public boolean canRequestAds() {
        return status != UNKNOWN;
    }

    public void requestUpdate(Activity activity, RequestParameters params,
            UpdateSuccessListener success, UpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            status = NOT_REQUIRED;
            success.onConsentInfoUpdateSuccess();
        });
    }

    public interface UpdateSuccessListener {

        void onConsentInfoUpdateSuccess();
    }

    public interface UpdateFailureListener {

        void onConsentInfoUpdateFailure(ConsentError error);
    }
}
