package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.ViewGroup.LayoutParams;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eu.valriza.education.nationalanthems.services.ServiceMainApplication;
import app.ui.RegionMenus;
import app.zaldano.adapters.FoodPagerAdapter;
import preferences.AppPreferences;

/**
 * The grid (section 4), the pager (section 5) and the favourites, from the bottom buttons.
 */
@Config(qualifiers = "w360dp-h640dp")
public class GridPagerTest extends MainScreenCase {

    private View cell(int position) {
        GridView grid = main.findViewById(R.id.amfg_gv_Main);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private String count(int position) {
        return ((TextView) cell(position).findViewById(R.id.igv_tv_count)).getText().toString();
    }

    private static int image(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A quick touch on a cell's picture, which the grid takes as a tap. */
    private void tapCell(int position) {
        View picture = cell(position).findViewById(R.id.igv_iv_imageview);
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.idle();
    }

    private String favourites() {
        return new AppPreferences(main).getString(AppPreferences.FAVOURITE_IDS, "");
    }

    private void openGrid() {
        main.findViewById(R.id.nam_fl_grid).performClick();
        Host.idle();
    }

    @Test
    public void aRegionsDialogSetsAndResetsItsFavourites() {
        openGrid();
        assertEquals(9, ((GridView) main.findViewById(R.id.amfg_gv_Main)).getAdapter().getCount());
        assertEquals("0/3", count(0));
        assertEquals(R.drawable.favourites_off, image(cell(0), R.id.igv_ib_favourites));

        cell(0).findViewById(R.id.igv_ib_favourites).performClick();
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Favourites South America", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("1001,1002,1003,", favourites());
        assertEquals("3/3", count(0));
        assertEquals(R.drawable.favourites_on, image(cell(0), R.id.igv_ib_favourites));

        markOneOfThree();
        cell(0).findViewById(R.id.igv_ib_favourites).performClick();
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals("0/3", count(0));
    }

    /** One of three marked is light: above a half is needed for the full star. */
    private void markOneOfThree() {
        new AppPreferences(main).putString(AppPreferences.FAVOURITE_IDS, "1002,");
        main.refreshFavourites();
        Host.idle();
        assertEquals("1/3", count(0));
        assertEquals(R.drawable.favourites_on_light, image(cell(0), R.id.igv_ib_favourites));
    }

    @Test
    public void aRegionShowsItsCountriesWhoseStarToggles() {
        openGrid();
        tapCell(5);
        assertEquals("Europe 2", ((TextView) main.findViewById(R.id.amfg_tv_name)).getText().toString());
        assertEquals(3, ((GridView) main.findViewById(R.id.amfg_gv_Main)).getAdapter().getCount());
        cell(1).findViewById(R.id.igv_ib_favourites).performClick();
        Host.idle();
        assertEquals("1502,", favourites());
        assertEquals(R.drawable.favourites_on, image(cell(1), R.id.igv_ib_favourites));
        cell(1).findViewById(R.id.igv_ib_favourites).performClick();
        Host.idle();
        assertEquals("", favourites());

        Host.pauseAndResume(main);
        assertEquals("the region is kept", "Europe 2",
                ((TextView) main.findViewById(R.id.amfg_tv_name)).getText().toString());
    }

    @Test
    public void aCountryOpensThePagerThatPlaysEachPage() throws Exception {
        openGrid();
        tapCell(2);
        tapCell(1);
        PlaybackTest.waitForPlaying(true);
        assertEquals(1202, ServiceMainApplication.getCurrentIndex());
        ViewPager pager = main.findViewById(R.id.amfv_vp_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) main.findViewById(R.id.ifv_tv_items)).getText().toString());
        assertEquals("Africa 1", ((TextView) main.findViewById(R.id.ifv_tv_category)).getText().toString());

        main.findViewById(R.id.ifv_ib_next).performClick();
        Host.idle();
        PlaybackTest.waitForPlaying(true);
        assertEquals(1203, ServiceMainApplication.getCurrentIndex());
        assertEquals("3/3", ((TextView) main.findViewById(R.id.ifv_tv_items)).getText().toString());

        main.findViewById(R.id.amfv_ib_sound_play_stop).performClick();
        Host.idle();
        assertEquals(21, ServiceMainApplication.getPlaybackState());
        assertEquals("Play", ((TextView) main.findViewById(R.id.amfv_tv_sound_play_stop)).getText().toString());

        View page = pager.findViewWithTag(2);
        page.findViewById(R.id.if_ib_favourites).performClick();
        Host.idle();
        assertEquals("1203,", favourites());
        assertEquals(R.drawable.favourites_on, image(page, R.id.if_ib_favourites));

        main.findViewById(R.id.amfv_ib_body).performClick();
        Host.idle();
        assertTrue(((TextView) main.findViewById(R.id.aab_tv_anthem)).getText().toString()
                .startsWith("National anthem of Nigeria"));

        main.onBackPressed();
        Host.idle();
        assertEquals("the same region's page", "3/3", ((TextView) main.findViewById(R.id.ifv_tv_items)).getText().toString());
        assertEquals("Africa 1", ((TextView) main.findViewById(R.id.ifv_tv_category)).getText().toString());
        main.findViewById(R.id.amfv_ib_sound_play_stop).performClick();
        PlaybackTest.waitForPlaying(true);
        assertEquals(1203, ServiceMainApplication.getCurrentIndex());
    }

    @Test
    public void favouritesOpenThePagerOverThemAndTheDrawerResetsThem() throws Exception {
        main.findViewById(R.id.nam_fl_favourites).performClick();
        assertEquals(main.getString(R.string.d_favorites_list_is_empty), ShadowToast.getTextOfLatestToast());

        new AppPreferences(main).putString(AppPreferences.FAVOURITE_IDS, "1801,1101,");
        main.findViewById(R.id.nam_fl_favourites).performClick();
        Host.idle();
        PlaybackTest.waitForPlaying(true);
        ViewPager pager = main.findViewById(R.id.amfv_vp_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Favourites", ((TextView) main.findViewById(R.id.ifv_tv_category)).getText().toString());
        assertEquals("the pager keeps region order", 1101, ServiceMainApplication.getCurrentIndex());

        NavigationView drawer = main.findViewById(R.id.am_nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_reset_favourites));
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals("1801,1101,", favourites());
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_reset_favourites));
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("", favourites());
    }

    @Test
    public void pagesMadeWithoutTheStarShowItOnceTheFavouriteModeTurnsOn() {
        ViewPager pager = new ViewPager(main);
        FoodPagerAdapter adapter = new FoodPagerAdapter(main, 0,
                RegionMenus.loadItemsWithFavourites(main, RegionMenus.menuArrayId(10)), main.messageCallback, 10, 0, 2);
        pager.setAdapter(adapter);
        main.addContentView(pager, new LayoutParams(360, 600));
        Host.idle();
        adapter.setFavouriteMode(1);
        adapter.notifyDataSetChanged();
        View page = pager.findViewWithTag(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.lv_if_header).getVisibility());
        page.findViewById(R.id.if_ib_favourites).performClick();
        Host.idle();
        assertEquals("1001,", favourites());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void theLandscapePagerOpensWithItsControls() throws Exception {
        new AppPreferences(main).putString(AppPreferences.FAVOURITE_IDS, "1301,");
        main.findViewById(R.id.nam_fl_favourites).performClick();
        Host.idle();
        PlaybackTest.waitForPlaying(true);
        assertEquals("1/1", ((TextView) main.findViewById(R.id.ifv_tv_items)).getText().toString());
    }
}
