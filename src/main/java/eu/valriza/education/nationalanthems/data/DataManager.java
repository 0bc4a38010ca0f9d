package eu.valriza.education.nationalanthems.data;

import android.content.Context;

import java.util.ArrayList;

import app.map.AnthemRecord;
import app.map.Point;
import app.ui.RegionMenus;
import map.AnthemInfo;

/**
 * The anthem records of the countries of the regions 10 to 18, read from the region menus. Each
 * lookup gives a record of its own, which the caller may adapt (its main menu) before playing it.
 */
public class DataManager {

    private final Context context;

    public DataManager(Context context) {
        this.context = context;
    }

    /** The record of the country with this item id, or null. */
    public AnthemRecord findById(int id) {
        for (int region = 10; region <= 18; region++) {
            int[][] items = RegionMenus.loadItemsWithFavourites(context, RegionMenus.menuArrayId(region));
            if (items == null) continue;
            for (int[] item : items) {
                if (item[0] != id) continue;
                // slots: 0 id, 3 name, 4 flag, 6 sound, 8 text
                AnthemInfo anthem = new AnthemInfo(id, context.getString(item[3]));
                return new AnthemRecord(id, anthem, 0, id, region, RegionMenus.regionTitle(context, region),
                        item[4], item[6], new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(),
                        new Point(0, 0), null, item[8], 0);
            }
        }
        return null;
    }
}
