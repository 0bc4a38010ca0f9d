package eu.valriza.education.nationalanthems;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import util.ActivityUtils;

import ads.AdEvent;
import ads.AdUtils;

import java.util.Date;

/**
 * Application that tracks the started activity and shows app open ads, both when the process comes
 * to the foreground and on request from the splash screen.
 */
public class TMApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    // Activities
    private Activity currentActivity;
    // App open
    private AppOpenAdManager appOpenAdManager;

    private void logMessage(String message, int priority) {
        getTracker().addMessage(message, priority);
    }

    /***
     * App ad manager
     */
    private AdManager adManager;
    public AdManager getAdManager() {
        return adManager;
    }
    public void showOpenAd(Activity activity, EventCallback callback) {
        // This is null before onCreate, and then the callback never fires.
        if (appOpenAdManager != null) {
            appOpenAdManager.showAdIfAvailable(activity, callback);
        }
    }

    // Activity Lifecycle methods
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Update the current activity only while no app open ad is showing,
        // so that it stays the activity that shows the ad
        if (appOpenAdManager != null && !appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // do nothing
    }

    /** Inner class that loads and shows app open ads. */
    private class AppOpenAdManager {

        /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
        private long loadTime = 0, showTime = 0;

        private AppOpenAd ad = null;
        private boolean isLoading = false;
        private boolean isShowingAd = false;

        /** Check if ad exists and can be shown. */
        private boolean isAdAvailable() {
            // Example: an ad loaded 3 hours ago and last shown 30 s ago is available; one loaded 4
            // h 1 min ago is not.
            return ad != null && canShowAd();
        }

        /** Constructor. */
        public AppOpenAdManager() {
            // do nothing
        }

        /** Request an ad. */
        private void loadAd(Context context, final EventCallback callback) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoading || isAdAvailable()) {
                return;
            }

            // This is set before the request so that a second call while it runs returns early.
            // Both load callbacks clear it.
            isLoading = true;
            AppOpenAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    TMApplication.AppOpenAdManager.this.ad = ad;
                    isLoading = false;
                    // Each load restarts the 4-hour window checked in canShowAd.
                    loadTime = (new Date()).getTime();
                    // The caller's callback gets the load result, so the splash screen learns of a
                    // loaded or failed ad.
                    callback.onEvent(AdEvent.ON_AD_LOADED);
                    logMessage("$OAD OPENADD onAdLoaded", 1);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    isLoading = false;
                    callback.onEvent(AdEvent.ON_AD_FAILED_TO_LOAD);
                    logMessage("$OAD onAdFailedToLoad=" + loadAdError.getMessage(), 1);
                }
            });
        }

        /**
         * Used for foreground events, where no caller waits for the result.
         */
        private void showAdIfAvailable(Activity activity) {
            // default listener only logs
            showAdIfAvailable(activity, new EventCallback() {
                @Override
                public void onEvent(AdEvent event) {
                    logMessage("$OAD onShowAdComplete=" , 1);
                }
            });
        }

        /** Shows the ad if one is not shown and callback. After if ad is dismissed. */
        private void showAdIfAvailable(final Activity activity, final EventCallback callback) {
            logMessage("$OAD showAdIfAvailable START", 1);

            // If a show ad is already showing.
            if (isShowingAd) {
                callback.onEvent(AdEvent.ON_AD_IS_ALREADY_SHOWING);
                return;
            }
            // check user policy
            else if (!getAdManager().canRequestAds()) {
                callback.onEvent(AdEvent.ON_AD_CAN_NOT_REQUEST_ADS);
                return;
            }
            // If the app open ad is not available yet invoke the callback then load the ad.
            else if (!isAdAvailable() && AdUtils.isNetworkAvailable(getApplicationContext())) {
                callback.onEvent(AdEvent.NOT_AD_AVAILABLE);

                // try load ad
                loadAd(activity, callback);
                return;
            }

            // pause load init
            callback.onEvent(AdEvent.ON_AD_PAUSE_LOAD);

            // ON_AD_PAUSE_LOAD has already been sent; a finishing or destroyed activity gets no
            // further event.
            if (ActivityUtils.isFinishing(activity) || ActivityUtils.isDestroyed(activity)) {
                return;
            }

            // Register callbacks.
            Log.d("AppOpenAdManager", "Will show ad.");
            logMessage("$OAD Will show ad", 1);

            if (ad != null) {
                ad.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the reference to null so isAdAvailable() returns false.
                                AppOpenAdManager.this.ad = null;
                                isShowingAd = false;
                                // callback dismissed
                                callback.onEvent(AdEvent.AD_DISMISSED_FULL_SCREEN_CONTENT);
                                // load next init
                                loadAd(activity, callback);

                                logMessage("$OAD onAdDismissedFullScreenContent=" , 1);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Set the reference to null so isAdAvailable() returns false.
                                AppOpenAdManager.this.ad = null;
                                isShowingAd = false;
                                // callback failed to show
                                callback.onEvent(AdEvent.AD_FAILED_TO_SHOW_FULL_SCREEN_CONTENT);
                                // load next init
                                loadAd(activity, callback);
                                logMessage("$OAD onAdFailedToShowFullScreenContent=" , 1);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // This starts the 20 s gap that canShowAd requires before the next
                                // show.
                                showTime = (new Date()).getTime();
                                logMessage("$OAD onAdShowedFullScreenContent=" , 1);
                            }
                        });
                // The flag is set before show, so onActivityStarted keeps the ad's activity as
                // current and nested calls get ON_AD_IS_ALREADY_SHOWING.
                isShowingAd = true;
                ad.show(activity);
            }
            else {
                callback.onEvent(AdEvent.NOT_AD_AVAILABLE);
                logMessage("$OAD NOT_AD_AVAILABLE=" , 1);
            }
        }

        private boolean canShowAd() {
            // a loaded ad is used for up to 4 hours
            boolean loadTimeOk = (new Date()).getTime() - loadTime < 14400000L;
            // more than 20 seconds since the last show
            boolean showTimeOk = (new Date()).getTime() - showTime > 20000L;
            return loadTimeOk && showTimeOk;
        }
    }

    // app open implementation
    @Override
    public void onCreate() {
        super.onCreate();

        // Registration lets onActivityStarted keep currentActivity up to date.
        this.registerActivityLifecycleCallbacks(this);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(
            this,
            new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    logMessage( "$OAD onInitializationComplete=", 1);
                }
            });

        // Lifecycle Observer
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // open ad impl
        appOpenAdManager = new AppOpenAdManager();
        // ad configuration
        adManager = new AdManager();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (getAdManager().canRequestAds()) {
            if (appOpenAdManager != null) {
                appOpenAdManager.showAdIfAvailable(currentActivity);
            }
        }
    }
}
