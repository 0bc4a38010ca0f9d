/*
 * Checks the start from the splash screen and the ads and consent dialogs of the main screen.
 * Unlike the other screen tests, each test sets itself up through Host, and tearDown resets it.
 * The splash test waits for the map data to load and MainActivity to start, then checks that the
 * start button starts nothing more. The main-screen test checks the banner, the consent question
 * leading to privacy options, and the buy dialog opening the store page.
 */
package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start from the splash screen, and the ads and consent of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // Runs after every test, whether it passes or fails.
        Host.tearDown();
    }

    @Test
    public void splashLoadsTheMapDataThenOpensMainOnce() throws Exception {
        Host.setUp();
        SplashActivity splash = Host.start(SplashActivity.class, null);
        Button start = splash.findViewById(R.id.btn_app_start);
        // Hidden while the map data loads, and visible once loading ends.
        assertEquals(View.GONE, start.getVisibility());
        // Waits up to 20000 ms for the splash screen to start an activity by itself, then checks
        // it is MainActivity, the texts read "Loaded" and "100%", and 26 maps are loaded.
        Intent intent = Host.waitForStartedActivity(splash, 20000);
        assertNotNull(intent);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Loaded", ((TextView) splash.findViewById(R.id.timerInfo)).getText().toString());
        assertEquals("100%", ((TextView) splash.findViewById(R.id.timerProgress)).getText().toString());
        assertEquals(26, splash.app.getMapLoader().getMaps().size());
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // MainActivity was already started automatically, so the click must start no second
        // activity and must finish the splash screen.
        assertNull("main opens only once", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenShowsTheBannerAndTheDrawersConsentAndBuyDialogs() {
        MainActivity main = Host.startMain();
        RelativeLayout adContainer = main.findViewById(R.id.am_ll_admob);
        // The banner must be the container's first child, and the container must be visible.
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, adContainer.getVisibility());

        NavigationView drawer = main.findViewById(R.id.am_nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_withdrawal_of_consent));
        Host.idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.s_rodo_title), shadowOf(question).getTitle().toString());
        // Accepting the consent question must open a second dialog titled "Privacy options".
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("Privacy options", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_buy_full_version));
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The buy dialog's positive button opens the store page for the package name with "pro"
        // appended.
        assertEquals(main.getString(R.string.tf_www_play_google_com) + main.getPackageName() + "pro",
                Host.openedPage());
    }
}
