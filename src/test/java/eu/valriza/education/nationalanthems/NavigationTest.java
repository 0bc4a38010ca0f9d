/*
 * Tests the main screen's navigation by reading which fragment class is shown under the tag
 * "fragment_const" after bottom buttons, drawer entries, options-menu items and back presses.
 * Further tests cover the toolbar toggle and the back sequence that exits, the full-screen switch
 * that finishes the activity and starts a new one, the clock ticker thread, app icon loading in
 * our apps, and keeping the section over a configuration change and a pause. Drawer entries are
 * passed straight to onNavigationItemSelected instead of being tapped in an open drawer. Each
 * action is followed by Host.idle so fragment transactions commit before the check.
 */
package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.drawing.ParcelableDrawableItem;
import app.zaldano.adapters.ItemListAdapter;
import preferences.AppPreferences;

/**
 * The main screen's navigation: bottom buttons, drawer, back, full screen, clock and options menu.
 */
@Config(qualifiers = "w360dp-h640dp")
public class NavigationTest extends MainScreenCase {

    /**
     * Gives null when no fragment carries the tag, so an assertion then fails with null rather
     * than throwing.
     */
    private Class<?> section() {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("fragment_const");
        return fragment == null ? null : fragment.getClass();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        Host.idle();
    }

    private void drawer(int id) {
        NavigationView navigation = main.findViewById(R.id.am_nav_view);
        // Calls the activity's listener with the menu item, so the drawer does not need to be
        // open.
        main.onNavigationItemSelected(navigation.getMenu().findItem(id));
        Host.idle();
    }

    @Test
    public void bottomButtonsAndDrawerEntriesReachTheirSections() {
        // The screen starts on the circle menu; the map button leads to PlayerFragment.
        assertEquals(CircleMenuFragment.class, section());
        click(R.id.nam_fl_list);
        assertEquals(CountryListFragment.class, section());
        click(R.id.nam_fl_grid);
        assertEquals(AnthemGridFragment.class, section());
        click(R.id.nam_fl_map);
        assertEquals(PlayerFragment.class, section());
        click(R.id.nam_fl_circle);
        assertEquals(CircleMenuFragment.class, section());

        drawer(R.id.nav_info);
        assertEquals(InfoFragment.class, section());
        // Back from info, and back from our apps opened through the options menu, return to the
        // section shown before it.
        main.onBackPressed();
        Host.idle();
        assertEquals("back from info returns to the section before", CircleMenuFragment.class, section());
        click(R.id.nam_fl_map);
        shadowOf(main).clickMenuItem(R.id.action_our_apps);
        Host.idle();
        main.onBackPressed();
        Host.idle();
        assertEquals("back from the options menu's our apps", PlayerFragment.class, section());
        drawer(R.id.nav_our_apps);
        assertEquals(OurAppsFragment.class, section());
        drawer(R.id.nav_settings);
        assertEquals(SettingsFragment.class, section());
        drawer(R.id.nav_logs);
        assertEquals(LogsFragment.class, section());
        drawer(R.id.nav_map);
        assertEquals(PlayerFragment.class, section());
        drawer(R.id.nav_grid);
        assertEquals(AnthemGridFragment.class, section());
        drawer(R.id.nav_list);
        assertEquals(CountryListFragment.class, section());
        drawer(R.id.nav_circle);
        assertEquals(CircleMenuFragment.class, section());
    }

    /** Lets the drawer slide: its animation moves when the screen is drawn. */
    private void slide() {
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View decor = main.getWindow().getDecorView();
            // The bitmap is the size of the decor view and is thrown away; only the draw pass
            // matters.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        Host.idle();
    }

    @Test
    public void theToggleOpensTheDrawerBackClosesItAndASecondBackExits() {
        DrawerLayout drawerLayout = main.findViewById(R.id.am_drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toggle is taken to be the toolbar's ImageButton child, and each such child is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        slide();
        assertTrue(drawerLayout.isDrawerVisible(GravityCompat.START));
        // The first back closes the open drawer and leaves the activity running; the next gives
        // the press-again toast, and only the one after that finishes it.
        main.onBackPressed();
        slide();
        assertFalse(drawerLayout.isDrawerVisible(GravityCompat.START));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertEquals(main.getString(R.string.a_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fullScreenRestartsWithTheOtherLayoutAndBack() {
        click(R.id.nam_fl_full_screen);
        // The button finishes this activity; the intent it started is used to create the
        // full-screen one.
        assertTrue(main.isFinishing());
        // As Android does, the new screen is created before the finished one is destroyed.
        MainActivity full = Host.start(MainActivity.class, shadowOf(main).getNextStartedActivity());
        // The full-screen layout has neither toolbar nor drawer, starts on the circle menu, and
        // its own button leads back to the normal layout.
        Host.destroyFinished();
        assertNull(full.findViewById(R.id.toolbar));
        assertNull(full.findViewById(R.id.am_nav_view));
        assertEquals(CircleMenuFragment.class, full.getSupportFragmentManager().findFragmentByTag("fragment_const").getClass());
        full.findViewById(R.id.nam_fl_full_screen).performClick();
        Host.idle();
        Host.destroyFinished();
        MainActivity normal = Host.start(MainActivity.class, shadowOf(full).getNextStartedActivity());
        Host.idle();
        assertNotNull(normal.findViewById(R.id.toolbar));
    }

    @Test
    public void theClockShowsTheTimeAfterAPauseWithOneTicker() throws Exception {
        // Waits over a second so the ticker sets the text at least once; the expected form is two
        // digits each for hours, minutes and seconds.
        Thread.sleep(1300);
        Host.idle();
        TextView clock = main.findViewById(R.id.am_tv_time);
        String time = clock.getText().toString();
        assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d"));

        // Only paused, not stopped; the text is cleared so that new time text proves the ticker
        // wrote again after resume.
        Host.pauseAndResume(main, false);
        clock.setText("");
        Thread.sleep(1300);
        Host.idle();
        assertTrue("ticks after a pause", clock.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        Thread ticker = main.clockThread;
        main.messageCallback.sendEmptyMessage(103);
        Host.idle();
        // The thread held before message 103 must end within the 2 s join.
        ticker.join(2000);
        assertFalse("a rebind stops the old ticker", ticker.isAlive());
    }

    @Test
    public void theOptionsMenuOpensOurAppsRateAndSettingsAndTheRateSequenceShowsLogs() {
        // clickMenuItem returns true when the item was handled; rate opens the store address
        // followed by the package name.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_our_apps));
        Host.idle();
        assertEquals(OurAppsFragment.class, section());
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        Host.idle();
        assertEquals(SettingsFragment.class, section());
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_rate));
        assertEquals(main.getString(R.string.tf_www_play_google_com) + main.getPackageName(), Host.openedPage());

        NavigationView navigation = main.findViewById(R.id.am_nav_view);
        MenuItem logs = navigation.getMenu().findItem(R.id.nav_logs);
        // The logs entry starts hidden; after this order of our apps and rate clicks KEY_LOGS
        // holds "L", and after a pause and resume the entry is visible.
        assertFalse(logs.isVisible());
        shadowOf(main).clickMenuItem(R.id.action_our_apps);
        shadowOf(main).clickMenuItem(R.id.action_rate);
        shadowOf(main).clickMenuItem(R.id.action_our_apps);
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertEquals("L", new AppPreferences(main).getString(AppPreferences.KEY_LOGS, ""));
        Host.pauseAndResume(main);
        navigation = main.findViewById(R.id.am_nav_view);
        assertTrue(navigation.getMenu().findItem(R.id.nav_logs).isVisible());
    }

    @Test
    public void anIconThatCannotBeDecodedLetsTheNextAppIconLoad() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_our_apps);
        Host.idle();
        ItemListAdapter apps = (ItemListAdapter) ((GridView) main.findViewById(R.id.amfa_gv_main)).getAdapter();
        ParcelableDrawableItem next = new ParcelableDrawableItem(2, R.string.app_name_1, R.drawable.app_icon_1, 0, null);
        // The first item gives a string resource as its icon, which cannot be decoded as a
        // drawable; the second, with a real drawable, must still get its icon.
        apps.loadThumbnail(0, new ImageView(main), new ParcelableDrawableItem(1, R.string.app_name_1, R.string.app_name_1, 0, null));
        apps.loadThumbnail(1, new ImageView(main), next);
        // Polls up to about a second, since the main looper is not idled while waiting for the
        // icon.
        for (int i = 0; i < 100 && next.icon == null; i++) Thread.sleep(10);
        assertNotNull(next.icon);
    }

    @Test
    public void theSectionSurvivesAConfigurationChangeAndAPause() {
        click(R.id.nam_fl_list);
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calls onConfigurationChanged directly with a landscape orientation; the list section
        // stays and its list remains visible, and it is still there after a pause.
        main.onConfigurationChanged(landscape);
        Host.idle();
        assertEquals(CountryListFragment.class, section());
        assertEquals(View.VISIBLE, main.findViewById(R.id.amfl_lv_country_list).getVisibility());
        Host.pauseAndResume(main);
        assertEquals(CountryListFragment.class, section());
        assertNotNull(main.findViewById(R.id.amfl_lv_country_list));
    }
}
