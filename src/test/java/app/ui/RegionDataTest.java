/*
 * Runs RegionMenus, PathDataParser and DataManager over the app's real resources under
 * Robolectric. Menu rows come back as nine-int arrays: slot 0 is the item id, slot 1 the region id
 * (-1 for a country) and slot 7 the favourite flag. Favourites are kept as a comma-terminated id
 * string in AppPreferences, which setUp empties before each test so marks from one test never
 * reach another.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.drawing.ItemInfo;
import app.drawing.PathDataParser;
import app.map.AnthemRecord;
import app.map.PathSegment;
import eu.valriza.education.nationalanthems.R;
import eu.valriza.education.nationalanthems.data.DataManager;
import preferences.AppPreferences;

/**
 * The region menus, favourites, map entries and anthem records over the real resources.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionDataTest {

    private Context context;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(context);
        prefs.putString(AppPreferences.FAVOURITE_IDS, "");
    }

    private String favourites() {
        return prefs.getString(AppPreferences.FAVOURITE_IDS, "");
    }

    @Test
    public void menusReadIntoNineSlotsWithTheFavouriteFlag() {
        assertEquals(9, RegionMenus.countItems(context, RegionMenus.menuArrayId(1)));
        // Id 96 resolves to the main menu array.
        assertEquals(R.array.array_menu01_main_menu, RegionMenus.menuArrayId(96));
        // Marking 1002 sets slot 7 of the second South America row, while the first row, 1001,
        // keeps 0.
        prefs.putString(AppPreferences.FAVOURITE_IDS, "1002,");
        int[][] items = RegionMenus.loadItemsWithFavourites(context, RegionMenus.menuArrayId(10));
        assertEquals(3, items.length);
        assertArrayEquals(new int[]{1001, -1, 1, R.string.c_brazil, R.drawable.flag_brazil, R.drawable.flag_brazil,
                R.raw.anthem_brazil, 0, R.array.text_brazil}, items[0]);
        assertEquals(1, items[1][7]);
        // Row 3 of menu 1 is a region: its slot 1 holds 13, whose title resource reads Africa 2.
        int[] region = RegionMenus.loadItemsWithFavourites(context, RegionMenus.menuArrayId(1))[3];
        assertEquals(13, region[1]);
        assertEquals(R.string.d_africa2, RegionMenus.regionTitleId(region[1]));
        assertEquals("Africa 2", RegionMenus.regionTitle(context, 13));
    }

    @Test
    public void favouritesFollowTheExamplesOfTheirComments() {
        prefs.putString(AppPreferences.FAVOURITE_IDS, "5,7,");
        RegionMenus.setFavourite(context, 9, 1);
        assertEquals("5,7,9,", favourites());
        // Adding an id already present leaves the string as it is; removing one takes out the id
        // with its trailing comma.
        RegionMenus.setFavourite(context, 7, 1);
        assertEquals("no duplicate", "5,7,9,", favourites());
        RegionMenus.setFavourite(context, 5, 0);
        assertEquals("7,9,", favourites());
        assertEquals(2, RegionMenus.countFavourites(context));

        prefs.putString(AppPreferences.FAVOURITE_IDS, "5,1001,");
        // Mode 1 appends each id of menu 10 not yet marked, keeping order: 1001 is already there,
        // so only 1002 and 1003 join; mode 2 removes all three and keeps the unrelated 5.
        RegionMenus.updateFavourites(context, 10, 1);
        assertEquals("5,1001,1002,1003,", favourites());
        int[][] region = RegionMenus.loadItemsWithFavourites(context, RegionMenus.menuArrayId(10));
        assertEquals(3, RegionMenus.countFavouritesIn(context, region));
        RegionMenus.updateFavourites(context, 10, 2);
        assertEquals("5,", favourites());
        // The rows were loaded before the removal and still carry their flags, yet the count drops
        // to 0, so countFavouritesIn follows the stored string rather than slot 7.
        assertEquals(0, RegionMenus.countFavouritesIn(context, region));
        prefs.putString(AppPreferences.FAVOURITE_IDS, "");
        assertEquals(0, RegionMenus.countFavourites(context));
    }

    @Test
    public void joinedItemsParseBack() {
        int[][] items = RegionMenus.loadItemsWithFavourites(context, RegionMenus.menuArrayId(17));
        // A value other than 0 or 1 in slot 7 shows that joinItems and parseItems carry any int
        // through the round trip.
        items[1][7] = 2020;
        int[][] parsed = RegionMenus.parseItems(RegionMenus.joinItems(items));
        assertEquals(items.length, parsed.length);
        for (int i = 0; i < items.length; i++) {
            assertArrayEquals(items[i], parsed[i]);
        }
        assertNull(RegionMenus.parseItems(""));
    }

    @Test
    public void aMapEntryParsesIntoOneOutlineWithBoundsAndLabelPoint() {
        ArrayList infos = RegionMenus.loadItemInfos(context, R.array.array_all_maps);
        assertEquals(26, infos.size());
        ItemInfo brazil = (ItemInfo) infos.get(0);
        assertEquals(1001, brazil.id);
        assertEquals(R.array.item_brazil, brazil.recordResId);
        PathDataParser parser = new PathDataParser(context, brazil.path, brazil.offset, brazil.endPoint);
        // Brazil's path holds one outline, and its label point falls at the centre of its bounds:
        // (308.3 + 402.8) / 2 = 355.55 and (236.1 + 309.7) / 2 = 272.9.
        parser.parsePath(1);
        assertEquals(1, parser.paths.size());
        PathSegment bounds = (PathSegment) parser.segmentBounds.get(0);
        assertEquals(308.3f, bounds.minX, 0.01f);
        assertEquals(402.8f, bounds.maxX, 0.01f);
        assertEquals(236.1f, bounds.minY, 0.01f);
        assertEquals(309.7f, bounds.maxY, 0.01f);
        assertEquals(3, bounds.maxXIndex);
        assertEquals((308.3f + 402.8f) / 2, parser.endPoint.x, 0.01f);
        assertEquals((236.1f + 309.7f) / 2, parser.endPoint.y, 0.01f);
        assertEquals(402.8f, parser.boundingBox.maxX, 0.01f);

        // Two M commands give two paths; the first runs (1,2), V5 to (1,5), H7 to (7,5), so its
        // bounds span x 1 to 7 and reach y 5, and the second adds (10,10) and (12,14), which only
        // the overall box sees.
        PathDataParser lines = new PathDataParser(context, "M1,2 V5 H7M10,10 12,14", "0,0", "3,4");
        lines.parsePath(1);
        assertEquals(2, lines.paths.size());
        PathSegment first = (PathSegment) lines.segmentBounds.get(0);
        assertEquals(1f, first.minX, 0.01f);
        assertEquals(7f, first.maxX, 0.01f);
        assertEquals(5f, first.maxY, 0.01f);
        assertEquals("the end point given wins", 3f, lines.endPoint.x, 0.01f);
        assertEquals(12f, lines.boundingBox.maxX, 0.01f);
        // The offset is added to every point: 3 + 100 = 103 and 4 + 10 = 14 for the box maxima.
        PathDataParser shifted = new PathDataParser(context, "M1,2 3,4", "100,10", "");
        shifted.parsePath(1);
        assertEquals(103f, shifted.boundingBox.maxX, 0.01f);
        assertEquals(14f, shifted.boundingBox.maxY, 0.01f);
    }

    @Test
    public void aCountrysRecordCarriesWhatPlaybackNeeds() {
        // 1502 is Italy's item id; the record carries the menu 15 it belongs to and, as details
        // text, the title Europe 2.
        AnthemRecord record = new DataManager(context).findById(1502);
        assertEquals("Italy", record.title);
        assertEquals(R.raw.anthem_italy, record.soundRes);
        assertEquals(R.drawable.flag_italy, record.drawableRes);
        assertEquals(R.array.text_italy, record.textRes);
        assertEquals(1502, record.index);
        assertEquals(15, record.mainMenu);
        assertEquals("Europe 2", record.details.text);
        // A menu id such as 15 finds no record.
        assertNull(new DataManager(context).findById(15));
    }
}
