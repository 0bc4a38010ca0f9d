package eu.valriza.education.nationalanthems.data;

import android.content.Context;

import java.util.ArrayList;

import app.map.AnthemRecord;
import app.map.Point;
import app.ui.RegionMenus;
import map.AnthemInfo;

/**
 * The anthem records of every country of the regions 10 to 18, built once from the region menus.
 */
public class DataManager {

    private final ArrayList<AnthemRecord> records = new ArrayList<>();

    public DataManager(Context context) {
        for (int region = 10; region <= 18; region++) {
            int[][] items = RegionMenus.loadItemsWithFavourites(context, RegionMenus.menuArrayId(region));
            if (items == null) continue;
            String regionName = RegionMenus.regionTitle(context, region);
            for (int[] item : items) {
                // slots: 0 id, 3 name, 4 flag, 6 sound, 8 text
                AnthemInfo anthem = new AnthemInfo(item[0], context.getString(item[3]));
                records.add(new AnthemRecord(item[0], anthem, 0, item[0], region, regionName, item[4], item[6],
                        new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new Point(0, 0), null,
                        item[8], 0));
            }
        }
    }

    /** The record of the country with this item id, or null. */
    public AnthemRecord findById(int id) {
        for (AnthemRecord record : records) {
            if (record.id == id) return record;
        }
        return null;
    }
}
