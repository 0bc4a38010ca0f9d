/*
 * Builds the list of AnthemRecord objects the map view draws. load first calls buildMapTable,
 * which copies the item rows of regions 10 to 18 into one table with each row's region appended.
 * It then walks the all-maps menu, overlays each item with its record fields and its region from
 * that table, and parses its path and border data. Each result is appended to maps while progress
 * is published. findMapById and getMaps read that list, so they see nothing until load has run.
 */
package eu.valriza.education.nationalanthems;

import android.content.Context;

import app.drawing.ItemInfo;
import app.drawing.PathDataParser;
import map.AnthemInfo;
import app.map.AnthemRecord;
import app.ui.AppUtils;
import app.ui.RegionMenus;

import java.util.ArrayList;

public class MapLoader {

    private Context context;
    /**
     * Rebuilt on each load. indexOfMapId matches column 0 against item ids, and load reads the
     * region from column 10 of the matched row.
     */
    private int[][] mapTable;
    private ArrayList maps;

    /**
     * Linear search on column 0. An id with no matching row falls back to row 0, so such an item
     * takes the first row's region.
     */
    private int indexOfMapId(int mapId) {
        for (int i = 0; i < mapTable.length; i++) {
            if (mapTable[i][0] == mapId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Works in two passes. The first sums countItems over the menus of regions 10 to 18 to size
     * the table, and the second fills it in the same region order. For example, 5 items in region
     * 10 and 3 in region 11 give rows 0 to 4 tagged 10 and rows 5 to 7 tagged 11. The fill relies
     * on loadItemsWithFavourites returning as many items per region as countItems counted, each
     * with at least nine entries.
     */
    private int[][] buildMapTable() {

        // Build zaldano table from regions
        int[][] zaldanoTable;
        int recordCount = 0;
        int recordNumber;
        int region;
        int arrayId;
        int regionId;
        int regionTitleRes;
        int[][] items;

        int menuId = RegionMenus.menuArrayId(10);
        int recordsInRegion = RegionMenus.countItems(context, menuId);
        recordCount += recordsInRegion;

        menuId = RegionMenus.menuArrayId(11);
        recordsInRegion = RegionMenus.countItems(context, menuId);
        recordCount += recordsInRegion;

        menuId = RegionMenus.menuArrayId(12);
        recordsInRegion = RegionMenus.countItems(context, menuId);
        recordCount += recordsInRegion;

        menuId = RegionMenus.menuArrayId(13);
        recordsInRegion = RegionMenus.countItems(context, menuId);
        recordCount += recordsInRegion;

        menuId = RegionMenus.menuArrayId(14);
        recordsInRegion = RegionMenus.countItems(context, menuId);
        recordCount += recordsInRegion;

        menuId = RegionMenus.menuArrayId(15);
        recordsInRegion = RegionMenus.countItems(context, menuId);
        recordCount += recordsInRegion;

        menuId = RegionMenus.menuArrayId(16);
        recordsInRegion = RegionMenus.countItems(context, menuId);
        recordCount += recordsInRegion;

        menuId = RegionMenus.menuArrayId(17);
        recordsInRegion = RegionMenus.countItems(context, menuId);
        recordCount += recordsInRegion;

        menuId = RegionMenus.menuArrayId(18);
        recordsInRegion = RegionMenus.countItems(context, menuId);
        recordCount += recordsInRegion;

        zaldanoTable = new int[recordCount][11];

        recordNumber = 0;

        for (int i = 0; i < 9; i++) { // 10 - 18, count: 9
            region = 10 + i;

            arrayId = RegionMenus.menuArrayId(region);
            regionTitleRes = RegionMenus.regionTitleId(region);
            regionId = region;

            items = RegionMenus.loadItemsWithFavourites(context, arrayId);

            for (int[] item : items) {

                // Columns 0 - 8 come from the item, 9 is the region title resource, 10 the region id
                zaldanoTable[recordNumber][0] = item[0];
                zaldanoTable[recordNumber][1] = item[1];
                zaldanoTable[recordNumber][2] = item[2];
                zaldanoTable[recordNumber][3] = item[3];
                zaldanoTable[recordNumber][4] = item[4];
                zaldanoTable[recordNumber][5] = item[5];
                zaldanoTable[recordNumber][6] = item[6];
                zaldanoTable[recordNumber][7] = item[7];
                zaldanoTable[recordNumber][8] = item[8];
                zaldanoTable[recordNumber][9] = regionTitleRes;
                zaldanoTable[recordNumber][10] = regionId;

                recordNumber++;
            }
        }

        return zaldanoTable;
    }

    /**
     * Parses the main path and the border path with the same offset, end point and rawId. Element
     * count, end point and bounding box come from the main parser only. Any exception in parsing
     * or construction yields null, which load skips.
     */
    private AnthemRecord createMapInfo(int mapId, int rawId, String path, String borderPath,
                                       String offset, int itemId, int regionId, String regionTitle, int drawableRes,
                                       int soundRes, String endPoint, String title, int textRes, int buttonTextRes) {
        AnthemRecord map = null;
        try {

            AnthemInfo anthem = new AnthemInfo(rawId, title);
            PathDataParser pathParser = new PathDataParser(context, path, offset, endPoint);
            pathParser.parsePath(rawId);
            PathDataParser borderParser = new PathDataParser(context, borderPath, offset, endPoint);
            borderParser.parsePath(rawId);
            map = new AnthemRecord(mapId, anthem, pathParser.elementCount, itemId, regionId, regionTitle,
                    drawableRes, soundRes, pathParser.paths, pathParser.segmentBounds, borderParser.paths, borderParser.segmentBounds,
                    pathParser.endPoint, pathParser.boundingBox, textRes, buttonTextRes);
        } catch (Exception exc) {
        }
        return map;
    }

    public void load(SplashActivity.LoadTask.ProgressPublisher callback) {
        mapTable = buildMapTable();

        int pos;
        ArrayList menuInfos = RegionMenus.loadItemInfos(context, R.array.array_all_maps);
        ItemInfo dest;
        for (int i = 0; i < menuInfos.size(); i++) {
            dest = (ItemInfo) menuInfos.get(i);
            int[] record = RegionMenus.readItemFields(context, dest.recordResId);
            // Only records with a positive id overwrite the menu's title, item id, flag, sound,
            // region and text. Otherwise the item keeps its own fields.
            if (record[0] > 0) {
                dest.title = context.getString(record[3]);
                dest.itemId = record[0];
                dest.drawableRes = record[4];
                dest.soundRes = record[6];
                // The region comes from the table row whose column 0 equals the record's id, which
                // is why buildMapTable runs at the top of load.
                int idx = indexOfMapId(dest.itemId);
                dest.regionId = mapTable[idx][10];
                dest.regionTitle = context.getResources().getString(RegionMenus.regionTitleId(dest.regionId));
                dest.textRes = record[7];
            }
            // rawId is the 1-based position in the all-maps menu. By this point dest has already
            // been overwritten in place whenever its record id was positive.
            AnthemRecord map = createMapInfo(dest.id, i + 1, dest.path, dest.borderPath, dest.offset, dest.itemId, dest.regionId, dest.regionTitle, dest.drawableRes, dest.soundRes, dest.endPoint, dest.title, dest.textRes, dest.buttonTextRes);
            if (map != null) maps.add(map);

            // Progress is truncated to a whole percent: item 3 of 8 gives 37.5, published as 37,
            // and the last item gives 100. An empty menu publishes nothing, and a null callback
            // skips publishing.
            pos = (int) (((double) (i + 1) / menuInfos.size()) * 100.0);
            if (callback != null) {
                callback.publish(AppUtils.toProgressString(pos), dest.title);
            }
        }
    }

    /**
     * Returns the first record whose id matches. When none matches, the loop leaves map at the
     * last element, so the final check turns that into null. An empty list also returns null.
     */
    public AnthemRecord findMapById(int id) {

        if (maps == null)
            return null;

        AnthemRecord map = null;

        for (int i = 0; i < maps.size(); i++) {
            map = (AnthemRecord) maps.get(i);
            if (map.id == id) {
                break;
            }
        }

        return map != null && map.id == id ? map : null;
    }

    @Override
    public String toString() {
        return "count=" + maps.size();
    }

    /**
     * Only stores the context and an empty list; no resources are read until load.
     */
    public MapLoader(Context context) {
        this.context = context;

        maps = new ArrayList();
    }

    public ArrayList getMaps() {
        return maps;
    }
}
