/*
 * Drives the country list section of MainActivity under Robolectric on a 360 x 640 dp screen. Each
 * test opens the list from its bottom button, then filters it through the search field, taps rows
 * and row buttons, and checks the adapter's CountryItem values, the playback service's static
 * state, toasts and the saved favourites. The helpers share the list field, which setUp fills and
 * the last test looks up again after a pause and resume. Every action is followed by Host.idle, so
 * work posted to the main looper runs before the assertions read anything.
 */
package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import eu.valriza.education.nationalanthems.services.ServiceMainApplication;
import map.CountryItem;
import preferences.AppPreferences;

/**
 * The country list (section 3) from the list button.
 */
@Config(qualifiers = "w360dp-h640dp")
public class CountryListTest extends MainScreenCase {

    /**
     * The section's list view, read by every helper; it is reassigned after Host.pauseAndResume so
     * the helpers use the list that is on screen then.
     */
    private ListView list;

    @Before
    public void setUp() {
        main.findViewById(R.id.nam_fl_list).performClick();
        // Lets the section switch run before the list view is looked up.
        Host.idle();
        list = main.findViewById(R.id.amfl_lv_country_list);
    }

    /**
     * Reads names from the adapter rather than from child views, so rows that are off screen count
     * as well; after a filter only the matching items are returned.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CountryItem) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /**
     * Idles after typing so the filtered result has reached the adapter before a caller reads it.
     */
    private void filter(String text) {
        ((EditText) main.findViewById(R.id.amfl_et_names_servcice)).setText(text);
        Host.idle();
    }

    /** Taps the row of the country, after filtering the list down to it. */
    private void tapRow(String name) {
        filter(name);
        // getChildAt(0) is the first visible row, so this relies on the filter putting the named
        // country first.
        list.getChildAt(0).performClick();
        Host.idle();
    }

    @Test
    public void listsAllSortedFiltersAndPlaysATappedCountry() throws Exception {
        // Unfiltered: 26 items sorted by name, from Argentina at 0 to United States at 25, and the
        // info text shows the same count.
        List<String> names = names();
        assertEquals(26, names.size());
        assertEquals("Argentina", names.get(0));
        assertEquals("United States", names.get(25));
        assertEquals("26", ((TextView) main.findViewById(R.id.amfl_tv_info_data)).getText().toString());
        assertEquals("Brazil", ((CountryItem) list.getAdapter().getItem(2)).name);
        assertEquals("South America", ((CountryItem) list.getAdapter().getItem(2)).description);

        // The substring "ia" can match anywhere in a name, at the end of Saudi Arabia as well as
        // inside Indonesia, and the six results keep the sorted order.
        filter("ia");
        assertEquals(List.of("Australia", "Ethiopia", "India", "Indonesia", "Nigeria", "Saudi Arabia"), names());
        filter("");
        assertEquals(26, names().size());

        // After tapping Japan the test expects service index 1701; item 0 is still Japan here
        // because the filter is still applied, and its selected flag is 1.
        tapRow("Japan");
        PlaybackTest.waitForPlaying(true);
        assertEquals(1701, ServiceMainApplication.getCurrentIndex());
        assertEquals(1, ((CountryItem) list.getAdapter().getItem(0)).selected);
    }

    @Test
    public void tappingTheSelectedStopsAndOnlyOneIsSelected() throws Exception {
        // A tap on a second country moves the selection: the index follows Mexico and, once the
        // filter is cleared, the selected flags over all items sum to exactly 1.
        tapRow("Kenya");
        PlaybackTest.waitForPlaying(true);
        tapRow("Mexico");
        PlaybackTest.waitForPlaying(true);
        assertEquals(1103, ServiceMainApplication.getCurrentIndex());
        filter("");
        int selected = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            selected += ((CountryItem) list.getAdapter().getItem(i)).selected;
        }
        assertEquals(1, selected);
        // Tapping the country that is already selected and playing stops the playback.
        tapRow("Mexico");
        PlaybackTest.waitForPlaying(false);
    }

    @Test
    public void playButtonNarrowsToThePlayingOneAndDetailsFollowIt() throws Exception {
        // With nothing selected the play button only shows a toast.
        main.findViewById(R.id.amfl_ib_play).performClick();
        assertEquals(main.getString(R.string.d_not_selected_item), ShadowToast.getTextOfLatestToast());
        tapRow("Poland");
        PlaybackTest.waitForPlaying(true);
        filter("");
        // Once Poland plays, the play button narrows the cleared list to the playing country
        // alone.
        main.findViewById(R.id.amfl_ib_play).performClick();
        Host.idle();
        assertEquals(List.of("Poland"), names());

        filter("Greece");
        // The details button of Greece gives the not-available toast, while the one for Poland
        // opens the anthem text.
        list.getChildAt(0).findViewById(R.id.icl_ib_details).performClick();
        Host.idle();
        assertEquals(main.getString(R.string.a_this_option_is_not_available_yet), ShadowToast.getTextOfLatestToast());
        filter("Poland");
        list.getChildAt(0).findViewById(R.id.icl_ib_details).performClick();
        Host.idle();
        assertTrue(((TextView) main.findViewById(R.id.aab_tv_anthem)).getText().toString()
                .startsWith("National anthem of Poland"));
    }

    @Test
    public void theMarkTogglesTheFavouriteAndTheFilterSurvivesAPause() {
        // "chi" leaves Chile and China in that order, so row 1 is China; its mark stores "1702,"
        // (each id ends with a comma), and a second tap leaves an empty string.
        filter("chi");
        list.getChildAt(1).findViewById(R.id.icl_ib_mark).performClick();
        Host.idle();
        assertEquals("1702,", new AppPreferences(main).getString(AppPreferences.FAVOURITE_IDS, ""));
        assertEquals(1, ((CountryItem) list.getAdapter().getItem(1)).favourite);
        list.getChildAt(1).findViewById(R.id.icl_ib_mark).performClick();
        Host.idle();
        assertEquals("", new AppPreferences(main).getString(AppPreferences.FAVOURITE_IDS, ""));

        // After the pause the filter "chi" still applies and nothing has started playing.
        Host.pauseAndResume(main);
        list = main.findViewById(R.id.amfl_lv_country_list);
        assertEquals(List.of("Chile", "China"), names());
        assertFalse(ServiceMainApplication.isPlaying());
    }
}
