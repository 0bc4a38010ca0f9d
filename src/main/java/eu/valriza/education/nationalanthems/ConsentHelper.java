/*
 * Drives the User Messaging Platform consent flow for one activity. The constructor fetches its
 * ConsentInformation, and requestConsent asks for a consent info update; once that succeeds, it
 * loads and shows the consent form if one is required. The optional ConsentCallback receives
 * either the update error or the form's result. canRequestAds and showPrivacyOptions work on the
 * same platform state afterwards.
 */
package eu.valriza.education.nationalanthems;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.ui.AppUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ConsentHelper {

    public interface ConsentCallback {
        void onResult(FormError error);
    }

    private final Activity activity;
    private final ConsentInformation consentInfo;

    public ConsentHelper(@NonNull Activity activity) {
        this.activity = activity;
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);
    }

    public boolean canRequestAds() {
        return consentInfo.canRequestAds();
    }

    /**
     * A null callback is allowed; the dispatch helpers then drop the result.
     */
    public void requestConsent(@Nullable ConsentCallback callback) {
        String deviceId = AppUtils.getDeviceId(activity.getApplicationContext());
        // The test device id is the MD5 hex of the device id, upper-cased. For example, a digest
        // starting with bytes 0x0a and 0xff gives "0AFF...".
        String deviceIdMD5 = md5(deviceId).toUpperCase();
        ConsentDebugSettings.Builder debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(1)
                .addTestDeviceHashedId(deviceIdMD5);

        debugSettings.build();

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Form loading starts only from the success listener, so the consent info is updated
        // before the form requirement is checked.
        consentInfo.requestConsentInfoUpdate(activity,
                params,
                () -> {
                    loadForm(callback);
                },
                consentError -> {
                    dispatchError(callback, consentError);
                });
    }

    private void loadForm(@Nullable ConsentCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                loadAndShowError -> {
                    dispatchForm(callback, loadAndShowError);
                });
    }

    private static void dispatchError(@Nullable ConsentCallback callback, @Nullable FormError error) {
        if (callback != null) callback.onResult(error);
    }

    private static void dispatchForm(@Nullable ConsentCallback callback, @Nullable FormError error) {
        if (callback != null) callback.onResult(error);
    }

    /**
     * Each byte is masked with 0xFF so negative bytes read as 0 to 255, then padded to two hex
     * digits: byte -1 gives "ff", and byte 10 gives "a", padded to "0a". A 16-byte MD5 digest
     * therefore yields 32 lower-case characters. The input is encoded with the platform default
     * charset, and an empty string is returned if MD5 is unavailable.
     */
    public final String md5(String s) {
        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void showPrivacyOptions(Activity activity, ConsentForm.OnConsentFormDismissedListener callback) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, callback);
    }
}
