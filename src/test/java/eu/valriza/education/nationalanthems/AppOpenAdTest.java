/*
 * Exercises TMApplication's app-open ad through its event callback and its log tracker. Each test
 * gets a fresh application and activity, so consent must be given again through AdManager before
 * any ad is loaded.
 */
package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import ads.AdEvent;

/**
 * TMApplication's app-open ad: not before consent, loaded on first request, shown on the next,
 * then not again within 20 s; and shown when the app comes to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    private final TMApplication app = (TMApplication) RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void appOpenAdWaitsForConsentLoadsShowsAndKeepsTheGap() {
        List<AdEvent> seen = new ArrayList<>();
        BaseApplication.EventCallback callback = seen::add;
        // Before consent the first event refuses the request.
        app.showOpenAd(activity, callback);
        assertEquals(AdEvent.ON_AD_CAN_NOT_REQUEST_ADS, seen.get(0));

        app.getAdManager().setActivity(activity);
        app.getAdManager().showConsentDialog(activity);
        Host.idle();
        seen.clear();
        // First request after consent: no ad is held, so one is loaded.
        app.showOpenAd(activity, callback);
        Host.idle();
        assertEquals(List.of(AdEvent.NOT_AD_AVAILABLE, AdEvent.ON_AD_LOADED), seen);

        seen.clear();
        // The second request shows the held ad, whose dismissal loads the next one.
        app.showOpenAd(activity, callback);
        Host.idle();
        assertEquals(List.of(AdEvent.ON_AD_PAUSE_LOAD, AdEvent.AD_DISMISSED_FULL_SCREEN_CONTENT, AdEvent.ON_AD_LOADED), seen);

        seen.clear();
        app.showOpenAd(activity, callback);
        assertEquals("shown less than 20 s ago", AdEvent.NOT_AD_AVAILABLE, seen.get(0));
    }

    @Test
    public void returningToTheForegroundShowsTheAppOpenAd() {
        // Starts ProcessLifecycleOwner so process foreground and background events are dispatched
        // in the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        app.getAdManager().setActivity(activity);
        app.getAdManager().showConsentDialog(activity);
        Host.idle();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Host.idle();
        assertTrue(app.getTracker().formatMessages(1).contains("$OAD OPENADD onAdLoaded"));
        controller.pause().stop();
        // ProcessLifecycleOwner reports the move to the background only after a short delay, so
        // the looper runs one second before the activity comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().start().resume();
        Host.idle();
        // Coming back to the foreground logs that the loaded ad will be shown.
        assertTrue(app.getTracker().formatMessages(1).contains("$OAD Will show ad"));
    }
}
