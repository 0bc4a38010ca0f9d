/*
 * Shows banner and interstitial ads through the Mobile Ads SDK, and only once the user's consent
 * allows ad requests. init stores the activity and banner container, picks a banner size mode, and
 * starts the consent flow through showConsentDialog. When ads may be requested and no
 * ConsentListener is set, initAdMob starts the SDK, and its completion callback creates the banner
 * view, loads it and requests an interstitial. SDK callbacks update the shared state, time and
 * counter fields, and report each outcome through notifyAdEvent to the optional AdEventListener
 * and the application tracker. init (or showConsentDialog with an activity) must run before
 * anything that logs, since log reads the application field.
 */
package eu.valriza.education.nationalanthems;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.ump.FormError;

import ads.AdEvent;
import ads.AdSlot;
import ads.LoadScreen;
import app.ui.AppUtils;
import app.ui.Clock;
import preferences.AppPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AdManager {
    public AdManager() {
    }

    /**
     * Once set, this takes over from initAdMob: onConsentResult and showConsentDialog call it
     * instead of starting the SDK when ads may be requested, and onConsentResult also calls it on
     * a consent error that leaves ads disallowed.
     */
    public interface ConsentListener {
        void onConsentRequired();
    }

    /**
     * Receives every slot and event pair passed to notifyAdEvent, before it is logged.
     */
    public interface AdEventListener {
        void onAdEvent(AdSlot slot, AdEvent event);
    }

    /**
     * Holds the last interstitial step, written by the load callbacks in loadInterstitial and the
     * full-screen callbacks in showInterstitial.
     */
    public enum InterstitialState {
        UNDEFINED, STARTED, LOADED, FAILED_TO_LOAD, OPENED, DISMISSED_FULL_SCREEEN_CONTENT, FAILED_TO_SHOW_FULL_SCREEN_CONTENT
    }

    public enum DeviceType {
        DEVICE_TYPE
    }

    /**
     * Each label equals the constant's name, so toString gives the same text as name().
     */
    public enum BannerState {
        UNDEFINED("UNDEFINED"), STARTED("STARTED"), CLOSED("CLOSED"), FAILED_TO_LOAD("FAILED_TO_LOAD"), IMPRESSION("IMPRESSION"), OPENED("OPENED"), LOADED("LOADED"), CLICKED("CLICKED");
        private String label = null;

        BannerState(String label) {
            this.label = label;
        }

        public String toString() {
            return this.label;
        }
    }

    /**
     * True only when the configured screen size class is at least large and the physical diagonal
     * is at least 7 inches; any other deviceType, or an exception, yields false.
     */
    public static boolean isTablet(Context context, DeviceType deviceType) {
        boolean result = false;
        try {
            if (deviceType == DeviceType.DEVICE_TYPE) {
                result = isLargeScreen(context) && isLargeDevice(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 1 * 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes, passed to LoadScreen.canShow. The field is
     * static, so the one-minute value init sets in test mode stays for every later instance in the
     * process.
     */
    private static long interstitialTimeoutMs = 1 * 30 * 60 * 1000L;
    /**
     * 15,000 ms: loadInterstitial drops a request made within this span of the previous request.
     */
    private static long minInterstitialIntervalMs = 1 * 15 * 1000L;

    private Activity activity = null;
    private Display display = null;

    private AdEventListener adEventListener = null;

    /**
     * Returns false both when LoadScreen refuses and when it throws; the exception is logged at
     * priority 3.
     */
    private boolean canShowLoadScreen() {
        boolean shown = false;
        try {
            shown = LoadScreen.canShow(this.activity.getApplicationContext(), false, interstitialTimeoutMs);
            log(shown ? "$is load screen T act.=" : "$is load screen F act.=", 1);
        } catch (Exception e) {
            log("$Exception screen=" + e.getMessage(), 3);
        }
        return shown;
    }

    private ConsentListener consentListener = null;
    private boolean testMode = false;

    /**
     * Set by init or by showConsentDialog with a non-null activity; log dereferences it.
     */
    private TMApplication application;

    private AdView bannerView = null;
    private RelativeLayout bannerContainer = null;
    private long bannerLoadedTime = 0;
    private long bannerRequestTime = 0;

    /**
     * Read by resetBannerSize: 0 and 1 give the standard banner, 2 the large banner and 3 the
     * leaderboard.
     */
    private int bannerSizeMode = 0;
    private boolean bannerVisible = false;
    private BannerState bannerState = BannerState.UNDEFINED;
    private long bannerLoadCount = 0;

    private InterstitialAd interstitialAd = null;
    private InterstitialState interstitialState = InterstitialState.UNDEFINED;
    private long interstitialLoadedTime = 0;
    private long interstitialShownTime = 0;
    private long interstitialRequestTime = 0;
    private long interstitialLoadCount = 0;

    private ConsentHelper consentHelper;
    private FormError lastConsentError = null;
    private boolean initialized;
    private boolean screenFlag = false;

    // Physical screen diagonal of at least 7 inches
    private static boolean isLargeDevice(Context ctx) {
        // The pixel counts are ints and the dpi values floats, so each division is a float in
        // inches. Example: 1200 x 1920 px at 320 dpi gives 3.75 x 6.0 in, sqrt(14.06 + 36) ≈ 7.08,
        // so the result is true.
        try {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            float yInches = dm.heightPixels / dm.ydpi;
            float xInches = dm.widthPixels / dm.xdpi;
            double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
            if (diagonalInches >= 7.0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean isLargeScreen(Context context) {
        // Masking keeps only the size bits; the size constants ascend, so both LARGE and XLARGE
        // pass.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Callback for ConsentHelper.requestConsent. The error is kept for getLastConsentError. An
     * error only reaches the listener when ads are still disallowed; an allowed state leads either
     * to initAdMob or to the listener.
     */
    private void onConsentResult(FormError consentError) {
        lastConsentError = consentError;
        if (consentError != null) {
            if (!canRequestAds()) {
                if (consentListener != null) {
                    consentListener.onConsentRequired();
                }
            }
        }
        if (canRequestAds()) {
            if (consentListener == null) {
                initAdMob();
            } else {
                consentListener.onConsentRequired();
            }
        }
    }

    /**
     * Used as the callback of the privacy options form; a null error means success and shows
     * nothing.
     */
    private void showConsentError(FormError formError) {
        if (formError != null) {
            Toast.makeText(activity, formError.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A request goes out only while canShowLoadScreen reports true, and at most once per
     * minInterstitialIntervalMs.
     */
    private void loadInterstitial() {
        try {
            log("$ADMOB loadInterstitial=A", 1);
            if (!canShowLoadScreen()) {
                return;
            }
            // Example: with the last request at 100,000 ms, a call at 110,000 differs by 10,000 ≤
            // 15,000 and returns; a call at 116,000 differs by 16,000 and goes on.
            if (Clock.now() - interstitialRequestTime <= minInterstitialIntervalMs) {
                return;
            }
            AdRequest adRequest = null;
            // In test mode the test device list is registered globally through
            // MobileAds.setRequestConfiguration, with this device's ID as an upper-case MD5 hex
            // string; the request itself is built the same way in both branches.
            if (testMode) {
                List<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add("YOUR_TEST_DEVICE_ID");
                String deviceId = md5(AppUtils.getDeviceId(this.activity.getApplicationContext())).toUpperCase();
                testDeviceIds.add(deviceId);
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
                adRequest = new AdRequest.Builder().build();
            } else {
                adRequest = new AdRequest.Builder().build();
            }
            // Stamped before the load starts, so the interval counts from the request and
            // throttles failed loads as well as filled ones.
            interstitialRequestTime = Clock.now();
            log("$ADMOB loadInterstitial=B", 1);
            InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Clearing the ad makes the next showInterstitial start a new load instead of
                    // showing.
                    interstitialAd = null;
                    interstitialState = InterstitialState.FAILED_TO_LOAD;
                    notifyAdEvent(AdSlot.C_SCREEN, AdEvent.B_NOT_FILLED);
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    // showInterstitial shows the ad stored here.
                    interstitialAd = ad;
                    interstitialState = InterstitialState.LOADED;
                    interstitialLoadCount++;
                    interstitialLoadedTime = Clock.now();
                    notifyAdEvent(AdSlot.C_SCREEN, AdEvent.A_LOADED);
                }
            });
            // Reported right after the asynchronous load is issued, before any result arrives.
            notifyAdEvent(AdSlot.C_SCREEN, AdEvent.D_LOAD);
            interstitialState = InterstitialState.STARTED;
        } catch (Exception e) {
        }
    }

    /**
     * The listener is called first; then two tracker lines are written, one with the slot and
     * event and one with the running banner and interstitial load counts.
     */
    private void notifyAdEvent(AdSlot slot, AdEvent event) {
        if (adEventListener != null) {
            adEventListener.onAdEvent(slot, event);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("#AE=").append(slot.toString()).append(" ").append(event.toString());
        log(sb.toString(), 1);
        sb = new StringBuilder();
        sb.append(" bgl=").append(this.bannerLoadCount).append(" cgl=").append(this.interstitialLoadCount);
        log(sb.toString(), 1);
    }

    /**
     * Does nothing without a banner view; a mode outside 0 to 3 keeps the BANNER default.
     * prepareBanner calls it only on a newly created AdView, so size and ad unit are set before
     * any loadAd.
     */
    private void resetBannerSize() {
        if (bannerView != null) {
            AdSize adSize = AdSize.BANNER;
            switch (bannerSizeMode) {
                case 0:
                    adSize = AdSize.BANNER;
                    break;
                case 1:
                    adSize = AdSize.BANNER;
                    break;
                case 2:
                    adSize = AdSize.LARGE_BANNER;
                    break;
                case 3:
                    adSize = AdSize.LEADERBOARD;
                    break;
            }
            bannerView.setAdSize(adSize);
            bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        }
    }


    /**
     * Priority 1 is used for trace lines and 3 for caught exceptions.
     */
    private void log(String message, int priority) {
        application.getTracker().addMessage(message, priority);
    }

    /**
     * Returns at once when there is no banner view, so init can call it before any container is
     * stored. Otherwise it needs bannerContainer to be non-null, detaches the banner and then
     * clears any other child views.
     */
    private void removeBanner() {
        if (this.bannerView == null) {
            return;
        }
        if (this.bannerContainer.getChildCount() > 0) {
            if (bannerView != null) {
                this.bannerContainer.removeView(bannerView);
            }
        }
        if (this.bannerContainer.getChildCount() > 0) {
            this.bannerContainer.removeAllViews();
        }
    }

    /**
     * Creates the AdView if none exists, or destroys and recreates it when refresh is true; with a
     * null container nothing is created. The listener keeps bannerState and bannerVisible current,
     * and shows or hides the container as loads succeed or fail. Exceptions are swallowed.
     */
    private void prepareBanner(boolean refresh) {
        try {
            if (bannerContainer != null) {
                if (bannerView != null && refresh == true) {
                    this.bannerView.destroy();
                    this.bannerView = null;
                }
                if (this.bannerView == null) {
                    bannerView = new AdView(this.activity.getApplicationContext());
                    bannerView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            // Clicking or closing marks the banner as not visible but leaves the
                            // container's visibility as it was.
                            bannerState = BannerState.CLICKED;
                            bannerVisible = false;
                        }

                        @Override
                        public void onAdClosed() {
                            bannerState = BannerState.CLOSED;
                            bannerVisible = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            bannerState = BannerState.FAILED_TO_LOAD;
                            // A failed load hides the whole container, so it takes no layout space
                            // until a later load succeeds.
                            bannerContainer.setVisibility(View.GONE);
                            bannerVisible = false;
                            notifyAdEvent(AdSlot.B_BANER, AdEvent.B_NOT_FILLED);
                        }

                        @Override
                        public void onAdImpression() {
                            bannerState = BannerState.IMPRESSION;
                        }

                        @Override
                        public void onAdLoaded() {
                            bannerState = BannerState.LOADED;
                            // bannerLoadCount feeds the counters that notifyAdEvent logs.
                            bannerLoadCount++;
                            bannerContainer.setVisibility(View.VISIBLE);
                            bannerVisible = true;
                            bannerLoadedTime = Clock.now();
                            notifyAdEvent(AdSlot.B_BANER, AdEvent.A_LOADED);
                        }

                        @Override
                        public void onAdOpened() {
                            bannerState = BannerState.OPENED;
                        }
                    });
                    resetBannerSize();
                }
            } else {
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same request building as in loadInterstitial: test device IDs are registered only in test
     * mode, and the request has no extra settings.
     */
    private AdRequest buildAdRequest() {
        AdRequest adRequest = null;
        if (testMode) {
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("YOUR_TEST_DEVICE_ID");
            String deviceId = md5(AppUtils.getDeviceId(activity.getApplicationContext())).toUpperCase();
            testDeviceIds.add(deviceId);
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
            adRequest = new AdRequest.Builder().build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        return adRequest;
    }

    public Boolean alwaysTrue() {
        return true;
    }

    /**
     * Needs a container and, to actually load, an AdView from prepareBanner; without the view only
     * the state fields are reset. The view is detached and then added again, so it appears once in
     * the container before loadAd. The logged canRequestAds value does not gate the load.
     */
    public void loadBanner() {
        log("$ADMOB loadAdBaner=" + canRequestAds(), 1);
        if (bannerContainer == null) {
            return;
        }
        this.bannerVisible = false;
        this.bannerState = BannerState.STARTED;
        this.bannerRequestTime = Clock.now();
        AdRequest adRequest = buildAdRequest();
        removeBanner();
        if (bannerView != null) {
            bannerContainer.addView(bannerView);
            log("$ADMOB loadAdBaner=1", 1);
            bannerView.loadAd(adRequest);
            log("$ADMOB loadAdBaner=2", 1);
        }
    }

    /**
     * Each byte is masked with 0xFF to stop sign extension and padded to two digits: 0x0A gives
     * "a" then "0a", and -1 gives 255, "ff". The result is 32 lower-case hex characters, or "" if
     * MD5 is unavailable. getBytes uses the platform default charset.
     */
    public String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte mdi : messageDigest) {
                String h = Integer.toHexString(0xFF & mdi);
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

    public void init(Activity activity, Display display, RelativeLayout bannerContainer, boolean testMode, int nSizeMode) {
        try {

            // Must come first: every log call below goes through application.
            this.application = (TMApplication) activity.getApplication();
            this.activity = activity;
            this.display = display;
            // Detached from the old container first, as in resumeBanner.
            removeBanner();
            this.bannerContainer = bannerContainer;
            this.testMode = testMode;
            if (testMode) {
                interstitialTimeoutMs = 1 * 60 * 1000L;
            }
            // Resetting the flag lets initAdMob start the SDK again after a new init.
            this.initialized = false;
            log("$ADMOB ONCREATE A=" + this.initialized, 1);
            if (nSizeMode == 0) {
                // Cycle through the banner sizes on each start
                int maxSizeMode = 2;
                // Cycle traced on a phone (maximum 2): stored 0 gives 1, 1 gives 2 and 2 wraps to
                // 1. On a tablet (maximum 3), 3 wraps to 1. Mode 0 is never produced, and 1 shows
                // the same size as 0.
                AppPreferences prefs = new AppPreferences(this.activity);
                if (isTablet(activity, DeviceType.DEVICE_TYPE)) {
                    maxSizeMode = 3;
                }
                int localSizeMode = prefs.getInt(AppPreferences.KEY_LAUNCH_COUNT);
                if (localSizeMode < maxSizeMode) {
                    localSizeMode++;
                } else {
                    localSizeMode = 1;
                }
                this.bannerSizeMode = localSizeMode;
                // The new value is handed to LoadScreen so the next start reads it from
                // KEY_LAUNCH_COUNT.
                LoadScreen.setLaunchCount(this.activity, localSizeMode);
            } else {
                // A non-zero nSizeMode is used as given, with no range check.
                this.bannerSizeMode = nSizeMode;
            }
            // Passing null keeps the application just set and builds the consent helper on
            // this.activity.
            showConsentDialog(null);
            log("$ADMOB ONCREATE B=" + this.canRequestAds() + " C=" + this.initialized, 1);
        } catch (Exception ex) {
        }
    }


    /**
     * Only acts when a banner view exists; in that case the interstitial reference is dropped too,
     * and with no banner it is kept.
     */
    public void destroyBanner() {
        if (bannerView != null) {
            try {
                removeBanner();
                bannerView.destroy();
                bannerView = null;
                releaseInterstitial();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Pairs with resumeBanner; exceptions are swallowed.
     */
    public void pauseBanner() {
        try {
            if (bannerView != null) {
                bannerView.pause();
            }
        } catch (Exception e) {
        }
    }

    public void resumeBanner(Activity activity, RelativeLayout bannerContainer) {
        try {
            // Reference comparison: a new activity or container detaches the banner from the old
            // one, stores the new pair, and reloads the banner into it if consent allows.
            if (this.activity != activity || this.bannerContainer != bannerContainer) {
                removeBanner();
                this.activity = activity;
                this.bannerContainer = bannerContainer;
                if (this.canRequestAds()) {
                    loadBanner();
                }
            }
            if (this.bannerView != null) {
                bannerView.resume();
            }
            // With ads still disallowed, the consent flow is started again on every resume.
            if (canRequestAds() == false) {
                showConsentDialog(null);
            }
        } catch (Exception e) {
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setConsentListener(ConsentListener consentListener) {
        this.consentListener = consentListener;
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    /**
     * Each call replaces consentHelper with a new one built on the stored activity. canRequestAds
     * is checked right after requestConsent, so a consent state the helper already reports can
     * start the SDK now, while onConsentResult handles the result when it arrives.
     */
    public void showConsentDialog(Activity activity) {
        if (activity != null) {
            application = (TMApplication) activity.getApplication();
        }
        log("$ADMOB showConsetInformationDialog=START", 1);

        consentHelper = new ConsentHelper(this.activity);
        consentHelper.requestConsent(this::onConsentResult);
        log("$ADMOB showConsetInformationDialog=" + this.canRequestAds() + " = " + (this.consentListener == null), 1);
        if (this.canRequestAds()) {
            if (consentListener == null) {
                this.initAdMob();
            } else {
                consentListener.onConsentRequired();
            }
        }
    }

    /**
     * Does nothing until showConsentDialog has created the helper; form errors appear as a toast
     * through showConsentError.
     */
    public void showConsentForm() {
        if (consentHelper == null) {
            return;
        }
        consentHelper.showPrivacyOptions(this.activity, this::showConsentError);
    }

    /**
     * Returns true only when a loaded ad was present and show was called. Otherwise it starts
     * loadInterstitial, subject to that method's gates, and returns false, so an ad loaded now can
     * only appear on a later call. The callback is attached before show so every outcome is
     * recorded.
     */
    public boolean showInterstitial() {
        boolean bShowScreen = false;
        try {
            if (interstitialAd != null) {
                bShowScreen = true;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        interstitialState = InterstitialState.DISMISSED_FULL_SCREEEN_CONTENT;
                        notifyAdEvent(AdSlot.C_SCREEN, AdEvent.B_NOT_FILLED);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        interstitialState = InterstitialState.FAILED_TO_SHOW_FULL_SCREEN_CONTENT;
                        notifyAdEvent(AdSlot.C_SCREEN, AdEvent.B_NOT_FILLED);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAd = null;
                        interstitialState = InterstitialState.OPENED;
                        interstitialShownTime = Clock.now();
                        // LoadScreen is told of the show, with the activity, before the event is
                        // reported.
                        LoadScreen.markShown(activity);
                        notifyAdEvent(AdSlot.C_SCREEN, AdEvent.C_SHOW_SCREEN);
                    }
                });
                interstitialAd.show(activity);
                notifyAdEvent(AdSlot.C_SCREEN, AdEvent.C_SHOW_SCREEN);
            } else {
                loadInterstitial();
            }
        } catch (Exception e) {
        }
        return bShowScreen;
    }

    /**
     * The flag is set only in the completion callback, so it blocks repeat calls only after
     * initialization has finished.
     */
    public void initAdMob() {
        try {
            log("$ADMOB configureAdMobSDK=START" + this.initialized, 1);
            if (this.initialized) {
                return;
            }
            log("$ADMOB configureAdMobSDK=" + this.canRequestAds(), 1);
            MobileAds.initialize(this.activity.getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    log("$ADMOB onInitializationComplete=1", 1);
                    // Order matters: loadBanner only loads an AdView that already exists, and
                    // prepareBanner(false) keeps an existing view.
                    prepareBanner(false);
                    loadBanner();
                    loadInterstitial();
                    log("$ADMOB onInitializationComplete=2", 1);
                    initialized = true;
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Drops the reference only; the next showInterstitial then starts a new load.
     */
    public void releaseInterstitial() {
        if (interstitialAd != null) {
            try {
                interstitialAd = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * The error of the last consent request, or null.
     */
    public FormError getLastConsentError() {
        return lastConsentError;
    }

    /**
     * False until showConsentDialog has created a ConsentHelper; after that the helper decides.
     */
    public boolean canRequestAds() {
        if (consentHelper == null) {
            return false;
        }
        return consentHelper.canRequestAds();
    }
}
