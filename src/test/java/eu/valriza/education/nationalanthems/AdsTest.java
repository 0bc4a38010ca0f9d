/*
 * Drives AdManager and ConsentHelper under Robolectric, recording each ad event as "slot event" so
 * tests can look for single events. setUp resets the preferences to their first-run values, so
 * every test starts with a launch count of 0, and gives each test a fresh activity and an empty
 * banner container.
 */
package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import preferences.AppPreferences;

/**
 * AdManager's banner, consent and interstitial rules and ConsentHelper, with the stand-in SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private TMApplication app;
    private Activity activity;
    private RelativeLayout container;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = (TMApplication) RuntimeEnvironment.getApplication();
        new AppPreferences(app).initialize(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
    }

    private AdManager newManager() {
        AdManager manager = new AdManager();
        manager.setAdEventListener((slot, event) -> events.add(slot + " " + event));
        return manager;
    }

    @Test
    public void bannerSizeCyclesWithTheLaunchCount() {
        AppPreferences prefs = new AppPreferences(app);
        AdManager manager = newManager();
        // With size 0 each init bumps the launch count and wraps after 2, so four calls read 1, 2,
        // 1, 2; a fixed size, here 3, leaves the count at 2.
        int[] expected = {1, 2, 1, 2};
        for (int count : expected) {
            manager.init(activity, null, container, false, 0);
            assertEquals(count, prefs.getInt(AppPreferences.KEY_LAUNCH_COUNT));
        }
        manager.init(activity, null, container, false, 3);
        assertEquals("a fixed size leaves the count", 2, prefs.getInt(AppPreferences.KEY_LAUNCH_COUNT));
    }

    @Test
    public void consentResultStartsTheSdkUnlessAListenerWaits() {
        int[] asked = {0};
        AdManager waiting = newManager();
        // A consent listener takes over the consent result, so init only asks it and adds no
        // banner.
        waiting.setConsentListener(() -> asked[0]++);
        waiting.init(activity, null, container, false, 0);
        Host.idle();
        assertTrue(asked[0] > 0);
        assertEquals("no banner while a listener waits", 0, container.getChildCount());

        AdManager manager = newManager();
        manager.init(activity, null, container, false, 0);
        Host.idle();
        // Without a listener the banner is added, shown and loaded, and the interstitial is
        // requested and loaded as well.
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(events.contains("B_BANER A_LOADED"));
        assertTrue(events.contains("C_SCREEN D_LOAD"));
        assertTrue(events.contains("C_SCREEN A_LOADED"));
    }

    @Test
    public void interstitialShowsOnceThenWaitsForTheLoadScreenAndInterval() {
        AdManager manager = newManager();
        manager.init(activity, null, container, false, 0);
        Host.idle();
        events.clear();
        // The interstitial loaded during init is shown once; a second call finds none held and,
        // within the timeout, requests no new one.
        assertTrue(manager.showInterstitial());
        Host.idle();
        assertTrue(events.contains("C_SCREEN C_SHOW_SCREEN"));
        events.clear();
        assertFalse("no ad held after it was shown", manager.showInterstitial());
        assertFalse("shown within the timeout", events.contains("C_SCREEN D_LOAD"));
        // Clearing the stored load-screen time is not enough, as the last request is under 15 s
        // old.
        new AppPreferences(app).putLong(AppPreferences.KEY_LOAD_SCREEN_TIME, 0);
        manager.showInterstitial();
        assertFalse("the last request was within 15 s", events.contains("C_SCREEN D_LOAD"));
    }

    @Test
    public void consentHelperHashesTheDeviceIdAndReportsTheResult() {
        ConsentHelper helper = new ConsentHelper(activity);
        // The digest is checked against a fixed known value.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", helper.md5("abc"));
        List<Object> results = new ArrayList<>();
        // The callback gets a null error, mapped to ok, exactly once, after which ads may be
        // requested.
        helper.requestConsent(error -> results.add(error == null ? "ok" : error));
        Host.idle();
        assertEquals(1, results.size());
        assertEquals("ok", results.get(0));
        assertTrue(helper.canRequestAds());
        // The callback may be left out.
        helper.requestConsent(null);
        Host.idle();
    }
}
