/*
 * Opens the info, promoted apps, settings and logs screens through the drawer listener and checks
 * their content and the pages their links open. setUp registers one activity that handles web and
 * store schemes and another that handles mailto, so the intents the screens start can resolve.
 * Opened pages are read back through Host.openedPage. settings() finds the settings fragment by
 * its tag "fragment_const", and each drawer call builds a fresh one.
 */
package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import preferences.AppPreferences;

/**
 * Info, our apps, settings and logs (sections 20 to 23) from the drawer.
 */
@Config(qualifiers = "w360dp-h640dp")
public class ScreensTest extends MainScreenCase {

    @Before
    public void setUp() {
        // Registered before every test, so each link-opening intent has an activity to resolve to.
        installApp("org.example.browser", Intent.ACTION_VIEW, "http", "https", "market");
        installApp("org.example.mail", Intent.ACTION_SENDTO, "mailto");
    }

    /** The device has a browser and a mail app, as a user's phone does. */
    private void installApp(String name, String action, String... schemes) {
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        // The component name is the given package plus ".Main"; addActivityIfNotPresent keeps a
        // repeated registration from adding a second activity.
        ComponentName component = new ComponentName(name, name + ".Main");
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, and Android matches
        // them only against filters that declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(component, filter);
    }

    private void drawer(int id) {
        NavigationView navigation = main.findViewById(R.id.am_nav_view);
        // Calls the navigation listener directly instead of opening the drawer, then idles so the
        // fragment transaction completes.
        main.onNavigationItemSelected(navigation.getMenu().findItem(id));
        Host.idle();
    }

    private SettingsFragment settings() {
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_const");
    }

    @Test
    public void infoShowsTheAppAndItsLinksOpenTheirPages() {
        drawer(R.id.nav_info);
        String info = ((TextView) main.findViewById(R.id.amfi_tv_data)).getText().toString();
        assertTrue(info, info.startsWith("National Anthems" + System.lineSeparator() + "Version: 1.0"));
        assertTrue(info, info.contains("Build: 1 (eu.valriza.education.nationalanthems)"));
        assertTrue(info, info.contains("Android: 15 (VANILLA_ICE_CREAM)"));
        assertTrue(info, info.contains("Choose a country on the circle menu"));

        String store = main.getString(R.string.tf_www_play_google_com) + main.getPackageName();
        main.findViewById(R.id.amfi_fl_check_version).performClick();
        assertEquals(store, Host.openedPage());
        main.findViewById(R.id.amfi_fl_our_www).performClick();
        assertEquals(main.getString(R.string.tf_www_company_full), Host.openedPage());
        main.findViewById(R.id.amfi_fl_our_more).performClick();
        assertEquals(main.getString(R.string.tf_www_cygnus_software), Host.openedPage());
        main.findViewById(R.id.amfi_fl_rate).performClick();
        assertEquals(main.getString(R.string.tf_www_market) + main.getPackageName(), Host.openedPage());
        main.findViewById(R.id.amfi_fl_send_email).performClick();
        // The mail link is read from the next started activity rather than Host.openedPage, and
        // its data must be the mailto address.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:info@example.com", mail.getDataString());
    }

    @Test
    public void ourAppsListsThePromotedAppsAndATapOpensItsStorePage() {
        drawer(R.id.nav_our_apps);
        GridView grid = main.findViewById(R.id.amfa_gv_main);
        assertEquals(3, grid.getAdapter().getCount());
        // getChildAt counts from the first visible row, so subtracting getFirstVisiblePosition
        // turns adapter position 1 into the matching child index.
        View cell = grid.getChildAt(1 - grid.getFirstVisiblePosition());
        assertEquals("World Capitals", ((TextView) cell.findViewById(R.id.i_igv_tv_name)).getText().toString());
        View icon = cell.findViewById(R.id.i_igv_iv_imageview);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at (5, 5) inside the icon make a real tap through the touch
        // path. The tap must open the promoted app's store page and store a promo click time above
        // 0.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.idle();
        assertEquals(main.getString(R.string.tf_www_play_google_com) + "com.example.worldcapitals", Host.openedPage());
        assertTrue(new AppPreferences(main).getLong(AppPreferences.PROMO_CLICK_TIME) > 0);
    }

    @Test
    public void settingsShowSummariesKeepTheCheckboxAndCarryTheirLinks() {
        drawer(R.id.nav_settings);
        ListPreference language = settings().findPreference(AppPreferences.KEY_LIST_OPTION);
        assertEquals("System default", language.getSummary().toString());
        CheckBoxPreference loop = settings().findPreference(AppPreferences.KEY_CHECKBOX_OPTION);
        // Clicking stores the loop option; opening settings again builds a new fragment, whose
        // checkbox must read the stored value back.
        loop.performClick();
        assertTrue(new AppPreferences(main).getPlaybackOptions().playingLoop);
        drawer(R.id.nav_settings);
        assertTrue(((CheckBoxPreference) settings().findPreference(AppPreferences.KEY_CHECKBOX_OPTION)).isChecked());

        // The link preferences carry their intents: https for the site, mailto for mail, the
        // market prefix plus the package name for rating.
        assertEquals("https", settings().findPreference("pref_o_ps_www").getIntent().getData().getScheme());
        assertEquals("mailto", settings().findPreference("pref_o_ps_email").getIntent().getData().getScheme());
        assertEquals(main.getString(R.string.tf_www_market) + main.getPackageName(),
                settings().findPreference("pref_o_ps_rate").getIntent().getDataString());
        assertNotNull(settings().findPreference("pref_o_ps_more").getIntent());
        Preference description = settings().findPreference("pref_o_ps_description");
        // The description entry must switch to the info screen, so its data view is found.
        description.performClick();
        Host.idle();
        assertNotNull(main.findViewById(R.id.amfi_tv_data));
    }

    @Test
    public void aNewLanguageRestartsTheAppInThatLanguage() {
        drawer(R.id.nav_settings);
        ListPreference language = settings().findPreference(AppPreferences.KEY_LIST_OPTION);
        // setValue fires the change listener, which must start SplashActivity with
        // FLAG_ACTIVITY_CLEAR_TASK. The test then clears the task itself and starts MainActivity
        // to check that the Polish locale applies.
        language.setValue("pl");
        Host.idle();
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Host.clearTask();
        MainActivity restarted = Host.start(MainActivity.class, null);
        Host.idle();
        assertEquals("pl", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Lista", restarted.getString(R.string.nav_list));
    }

    @Test
    public void logsShowTheEventLogByLevelAndItsButtonsWork() {
        drawer(R.id.nav_logs);
        TextView logs = main.findViewById(R.id.fl_tv_logs);
        TextView level = main.findViewById(R.id.fl_tv_level);
        assertTrue(logs.getText().toString().contains("$ADMOB"));
        assertEquals("Level0", level.getText().toString());
        // Two clicks move from Level0 to Level2, and three more wrap back to Level0, so the button
        // cycles through five levels.
        main.findViewById(R.id.fl_fl_level).performClick();
        main.findViewById(R.id.fl_fl_level).performClick();
        assertEquals("Level2", level.getText().toString());
        assertEquals("no level 2 messages", "", logs.getText().toString());
        main.findViewById(R.id.fl_fl_level).performClick();
        main.findViewById(R.id.fl_fl_level).performClick();
        main.findViewById(R.id.fl_fl_level).performClick();
        assertEquals("Level0", level.getText().toString());

        // Reset empties the log; a message added afterwards shows only after the refresh button is
        // clicked.
        main.findViewById(R.id.fl_fl_reset).performClick();
        assertEquals("", logs.getText().toString());
        main.app.getTracker().addMessage("a new line", 1);
        main.findViewById(R.id.fl_fl_refersh).performClick();
        assertTrue(logs.getText().toString().contains("a new line"));

        // After the switch button rebinds the buttons, the list button must still open the country
        // list.
        main.findViewById(R.id.fl_fl_switch).performClick();
        Host.idle();
        main.findViewById(R.id.nam_fl_list).performClick();
        Host.idle();
        assertFalse("the rebound buttons still work", main.findViewById(R.id.amfl_lv_country_list) == null);
    }
}
