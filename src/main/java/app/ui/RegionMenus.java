/*
 * Reads region menus from Android typed-array resources and keeps a favourites list in preferences
 * as a comma-separated string of ids. A region code from 10 to 18 selects a top-level array whose
 * entries are themselves typed arrays, and each entry becomes a row of nine ints.
 * loadItemsWithFavourites also fills a favourite flag in column 7 from the FAVOURITE_IDS
 * preference, and setFavourite and updateFavourites rewrite that preference for one id or a whole
 * region. joinItems and parseItems turn rows into a string with ';' between rows and ',' between
 * fields, and back. Most methods catch every exception and return a default or a partly built
 * result.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import preferences.AppPreferences;
import app.drawing.ItemInfo;
import eu.valriza.education.nationalanthems.R;

import java.util.ArrayList;

public abstract class RegionMenus {

    /**
     * Only codes 10 to 18 have their own array; any other value, including 0, 96 and 97, falls
     * back to the main menu array.
     */
    public static int menuArrayId(int menu) {
        int result;
        switch (menu) {
            case 10: result = R.array.array_menu10_south_america; break;
            case 11: result = R.array.array_menu11_north_america; break;
            case 12: result = R.array.array_menu12_africa1_menu; break;
            case 13: result = R.array.array_menu13_africa2_menu; break;
            case 14: result = R.array.array_menu14_europe1_menu; break;
            case 15: result = R.array.array_menu15_europe2_menu; break;
            case 16: result = R.array.array_menu16_asia1_menu; break;
            case 17: result = R.array.array_menu17_asia2_menu; break;
            case 18: result = R.array.array_menu18_australia_and_oceania_menu; break;
            default: result = R.array.array_menu01_main_menu; break;
        }
        return result;
    }

    /**
     * Reads one entry array into nine ints: indexes 0 to 2 as plain integers and 3 to 8 as
     * resource ids. A non-positive arrayId gives an all-zero result, and a failure part-way leaves
     * the fields read so far with the rest at zero.
     */
    public static int[] readItemFields(Context context, int arrayId) {
        int[] result = new int[9];
        if (arrayId <= 0) return result;
        try {
            Resources resources = context.getResources();
            TypedArray typedArray = resources.obtainTypedArray(arrayId);
            int index = 0;
            result[index++] = typedArray.getInt(0, 0);
            result[index++] = typedArray.getInt(1, 0);
            result[index++] = typedArray.getInt(2, 0);
            result[index++] = typedArray.getResourceId(3, 0);
            result[index++] = typedArray.getResourceId(4, 0);
            result[index++] = typedArray.getResourceId(5, 0);
            result[index++] = typedArray.getResourceId(6, 0);
            result[index++] = typedArray.getResourceId(7, 0);
            result[index++] = typedArray.getResourceId(8, 0);
            typedArray.recycle();
        } catch (Exception ignored) {
        }
        return result;
    }

    public static int[][] loadItemsWithFavourites(Context context, int arrayId) {
        // Null is returned for a non-positive arrayId and also when the main array cannot be read
        // before the result is allocated.
        if (arrayId <= 0) return null;
        int[][] result = null;
        try {
            Resources resources = context.getResources();
            TypedArray mainTypedArray = resources.obtainTypedArray(arrayId);
            result = new int[mainTypedArray.length()][9];
            AppPreferences appPreferences = new AppPreferences(context);
            String preferenceString = appPreferences.getString(AppPreferences.FAVOURITE_IDS, "").toString();
            java.util.HashMap<String, String> favouritesMap = new java.util.HashMap<>();
            favouritesMap.clear();
            // The map only records presence; the value "1" is never read. String.split drops
            // trailing empty strings, so a stored list ending in a comma, such as the ids 5 and 8
            // written as "5,8,", gives exactly two keys.
            if (!preferenceString.equals("")) {
                String[] values = preferenceString.split(",");
                for (int index = 0; index < values.length; index++) {
                    String key = values[index];
                    String value = "1";
                    favouritesMap.put(key, value);
                }
            }
            int itemCount = mainTypedArray.length();
            // If one entry fails, the catch keeps the rows already filled and the remaining rows
            // stay zero.
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                int itemId = mainTypedArray.getResourceId(itemIndex, 0);
                TypedArray typedArray = resources.obtainTypedArray(itemId);
                int index = 0;
                result[itemIndex][index++] = typedArray.getInt(0, 0);
                result[itemIndex][index++] = typedArray.getInt(1, 0);
                result[itemIndex][index++] = typedArray.getInt(2, 0);
                result[itemIndex][index++] = typedArray.getResourceId(3, 0);
                result[itemIndex][index++] = typedArray.getResourceId(4, 0);
                result[itemIndex][index++] = typedArray.getResourceId(5, 0);
                result[itemIndex][index++] = typedArray.getResourceId(6, 0);
                // Column 7 is the favourite flag, found by rendering column 0 with the same
                // idToString that wrote the preference. Resource index 7 therefore moves to column
                // 8, so these rows are laid out differently from readItemFields, where column 7
                // holds resource index 7.
                result[itemIndex][index++] = favouritesMap.containsKey(AppUtils.idToString(result[itemIndex][0])) ? 1 : 0; // favourites
                result[itemIndex][index++] = typedArray.getResourceId(7, 0);
                typedArray.recycle();
            }
            mainTypedArray.recycle();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Unlike the other loaders there is no guard on arrayId; any failure just returns the ItemInfo
     * objects built so far. Each entry is read in order as three strings, an int id, a string, a
     * resource id, a title string and an int, and the remaining ItemInfo arguments are fixed at
     * zeros and an empty string.
     */
    public static ArrayList loadItemInfos(Context context, int arrayId) {
        ArrayList<ItemInfo> result = new ArrayList<>();
        try {
            Resources resources = context.getResources();
            TypedArray mainTypedArray = resources.obtainTypedArray(arrayId);
            int itemCount = mainTypedArray.length();
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                int itemId = mainTypedArray.getResourceId(itemIndex, 0);
                TypedArray typedArray = resources.obtainTypedArray(itemId);
                int index = 0;
                String path = typedArray.getString(index++);
                String borderPath = typedArray.getString(index++);
                String offset = typedArray.getString(index++);
                int id = typedArray.getInt(index++, 0);
                String endPoint = typedArray.getString(index++);
                int recordResId = typedArray.getResourceId(index++, 0);
                String title = typedArray.getString(index++);
                int buttonTextRes = typedArray.getInt(index++, 0);
                ItemInfo itemInfo = new ItemInfo(path, borderPath, offset, id, endPoint, recordResId, title, 0, 0, 0, 0, "", 0, buttonTextRes);
                result.add(itemInfo);
                typedArray.recycle();
            }
            mainTypedArray.recycle();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Covers regions 10 to 18 plus 96 and 97; any other code gives an empty string.
     */
    public static String regionTitle(Context context, int region) {
        String result = "";
        switch (region) {
            case 10: result = context.getResources().getString(R.string.d_south_america); break;
            case 11: result = context.getResources().getString(R.string.d_north_america); break;
            case 12: result = context.getResources().getString(R.string.d_africa1); break;
            case 13: result = context.getResources().getString(R.string.d_africa2); break;
            case 14: result = context.getResources().getString(R.string.d_europe1); break;
            case 15: result = context.getResources().getString(R.string.d_europe2); break;
            case 16: result = context.getResources().getString(R.string.d_asia1); break;
            case 17: result = context.getResources().getString(R.string.d_asia2); break;
            case 18: result = context.getResources().getString(R.string.d_australia_and_oceania); break;
            case 96: result = context.getResources().getString(R.string.d_favourites); break;
            case 97: result = context.getResources().getString(R.string.d_quiz); break;
        }
        return result;
    }

    /**
     * Counts top-level entries only and returns 0 for a non-positive id or a failed read.
     */
    public static int countItems(Context context, int arrayId) {
        if (arrayId <= 0) return 0;
        int result = 0;
        try {
            Resources resources = context.getResources();
            TypedArray typedArray = resources.obtainTypedArray(arrayId);
            result = typedArray.length();
            typedArray.recycle();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Uses the same mapping as regionTitle for 10 to 18 but has no entries for 96 or 97, which
     * return 0 like any unknown code.
     */
    public static int regionTitleId(int region) {
        int result = 0;
        switch (region) {
            case 10: result = R.string.d_south_america; break;
            case 11: result = R.string.d_north_america; break;
            case 12: result = R.string.d_africa1; break;
            case 13: result = R.string.d_africa2; break;
            case 14: result = R.string.d_europe1; break;
            case 15: result = R.string.d_europe2; break;
            case 16: result = R.string.d_asia1; break;
            case 17: result = R.string.d_asia2; break;
            case 18: result = R.string.d_australia_and_oceania; break;
        }
        return result;
    }

    public static int countFavourites(Context context) {
        int result = 0;
        try {
            AppPreferences appPreferences = new AppPreferences(context);
            String preferenceString = appPreferences.getString(AppPreferences.FAVOURITE_IDS, "").toString();
            String[] values = null;
            // The trailing comma written by setFavourite adds no entry because split drops
            // trailing empty strings, so "5,8," counts as 2. An id stored twice would be counted
            // twice.
            if (!preferenceString.equals("")) values = preferenceString.split(",");
            if (values != null) result = values.length;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Counts rows whose column 0 is among the stored ids; a null items array throws inside the try
     * and gives 0.
     */
    public static int countFavouritesIn(Context context, int[][] items) {
        int result = 0;
        try {
            AppPreferences appPreferences = new AppPreferences(context);
            String preferenceString = appPreferences.getString(AppPreferences.FAVOURITE_IDS, "").toString();
            java.util.HashMap<String, String> favouritesMap = new java.util.HashMap<>();
            favouritesMap.clear();
            if (!preferenceString.equals("")) {
                String[] values = preferenceString.split(",");
                for (int index = 0; index < values.length; index++) {
                    String key = values[index];
                    String value = "1";
                    favouritesMap.put(key, value);
                }
            }
            for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
                if (favouritesMap.containsKey(AppUtils.idToString(items[itemIndex][0]))) {
                    result++;
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * An empty field, a null string or a parse failure all give -1, which parseItems stores in
     * place of the field.
     */
    private static int parseId(String idString) {
        int result = -1;
        try {
            if (!idString.equals("")) {
                result = AppUtils.parseId(idString);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Gives an empty string when AppUtils.idToString throws, so joinItems writes an empty field
     * rather than stopping.
     */
    private static String idToString(int id) {
        String result = "";
        try {
            result = AppUtils.idToString(id);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Each row becomes nine comma-separated fields followed by ';', so two rows give
     * "f0,...,f8;f0,...,f8;". A row with fewer than nine columns throws, and the rows joined
     * before it are returned.
     */
    public static String joinItems(int[][] items) {
        String result = "";
        try {
            for (int index = 0; index < items.length; index++) {
                result += idToString(items[index][0]) + "," + idToString(items[index][1]) + ","
                        + idToString(items[index][2]) + "," + idToString(items[index][3]) + ","
                        + idToString(items[index][4]) + "," + idToString(items[index][5]) + ","
                        + idToString(items[index][6]) + "," + idToString(items[index][7]) + ","
                        + idToString(items[index][8]) + ";";
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Rebuilds the favourites string with one spare slot at the end for id. Each stored id keeps
     * flag 1 except an entry equal to id, whose flag follows state. The spare slot is set only
     * when id was not already stored and state is 1, which prevents duplicates. With stored ids 5
     * and 8: id 8 and state 0 gives rows 5/1, 8/0, 8/0 and writes only 5; id 9 and state 1 gives
     * 5/1, 8/1, 9/1 and writes all three.
     */
    public static void setFavourite(Context context, int id, int state) {
        try {
            int countItems = 0;
            int[][] items;
            AppPreferences appPreferences = new AppPreferences(context);
            String preferenceString = appPreferences.getString(AppPreferences.FAVOURITE_IDS, "").toString();
            Boolean checked = true;
            if (!preferenceString.equals("")) {
                String[] values = preferenceString.split(",");
                countItems = values.length + 1;
                items = new int[countItems][2];
                for (int index = 0; index < values.length; index++) {
                    // If any stored value fails to parse, the catch skips the write and the
                    // preference stays as it was.
                    int dbId = AppUtils.parseId(values[index]);
                    items[index][0] = dbId;
                    items[index][1] = 1;
                    if (dbId == id) {
                        checked = false;
                        if (state == 1) {
                            items[index][1] = 1;
                        } else {
                            items[index][1] = 0;
                        }
                    }
                }
            } else {
                items = new int[1][2];
                countItems = 1;
            }
            // This slot exists in both branches, because countItems is one more than the number of
            // stored ids or is 1 when nothing is stored.
            items[countItems - 1][0] = id;
            if (checked && state == 1) {
                items[countItems - 1][1] = 1;
            } else {
                items[countItems - 1][1] = 0;
            }
            String idList = "";
            for (int index = 0; index < items.length; index++) {
                if (items[index][1] == 1) {
                    idList += AppUtils.idToString(items[index][0]) + ",";
                }
            }
            // A non-empty list always ends with a comma; when no flag is 1 an empty string is
            // stored.
            appPreferences.putString(AppPreferences.FAVOURITE_IDS, idList);
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes every stored id that belongs to the region, then, when state is 1, appends all of
     * the region's ids, so the region appears once and is never duplicated. With stored ids 5 and
     * 20 and a region holding 20 and 21, state 1 writes 5, 20 and 21, and state 0 writes only 5.
     */
    public static void updateFavourites(Context context, int region, int state) {
        try {
            int countItems = 0;
            int[][] newItems;
            int[][] currItems;
            currItems = loadItemsWithFavourites(context, menuArrayId(region));
            // When the region's rows cannot be loaded, the method stops without touching the
            // preference.
            if (currItems == null) return;
            AppPreferences appPreferences = new AppPreferences(context);
            String preferenceString = appPreferences.getString(AppPreferences.FAVOURITE_IDS, "").toString();
            java.util.HashMap<String, String> currFavouritesMap = new java.util.HashMap<>();
            currFavouritesMap.clear();
            for (int index = 0; index < currItems.length; index++) {
                String key = AppUtils.idToString(currItems[index][0]);
                String value = "1";
                currFavouritesMap.put(key, value);
            }
            String[] prevValues = null;
            // Rows are sized for the previous ids plus, for state 1, the region's ids. Rows sized
            // with no previous ids and state 0 all keep flag 0, which writes an empty list.
            if (!preferenceString.equals("")) prevValues = preferenceString.split(",");
            if (prevValues != null) {
                if (state == 1) {
                    countItems = prevValues.length + currItems.length;
                } else {
                    countItems = prevValues.length;
                }
            } else {
                countItems = currItems.length;
            }
            newItems = new int[countItems][2];
            int newIndex = 0;
            if (prevValues != null) {
                for (int index = 0; index < prevValues.length; index++) {
                    int id = AppUtils.parseId(prevValues[index]);
                    newItems[newIndex][0] = id;
                    newItems[newIndex][1] = 0;
                    // Stored ids that parse to zero or less keep flag 0 and are dropped from the
                    // rewritten list.
                    if ((id > 0)) {
                        if (currFavouritesMap.containsKey(AppUtils.idToString(id))) {
                            newItems[newIndex][1] = 0;
                        } else {
                            newItems[newIndex][1] = 1;
                        }
                    }
                    newIndex++;
                }
            }
            // newIndex now equals the number of previous ids, so the region's ids fill exactly the
            // extra slots sized above.
            if (state == 1) {
                for (int index = 0; index < currItems.length; index++) {
                    newItems[newIndex + index][0] = currItems[index][0];
                    newItems[newIndex + index][1] = 1;
                }
            }
            String idList = "";
            for (int index = 0; index < newItems.length; index++) {
                if (newItems[index][1] == 1) {
                    idList += AppUtils.idToString(newItems[index][0]) + ",";
                }
            }
            appPreferences.putString(AppPreferences.FAVOURITE_IDS, idList);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reverses joinItems: an empty string gives null, and a null string also gives null through
     * the catch. The split limit of 9 means any extra commas stay in the ninth field, which then
     * fails to parse and becomes -1. A row with fewer than nine fields throws, leaving that row
     * and later rows zero.
     */
    public static int[][] parseItems(String menuString) {
        int[][] result = null;
        try {
            if (menuString.equals("")) return result;
            String[] menuItems = menuString.split(";");
            result = new int[menuItems.length][9];
            for (int item = 0; item < menuItems.length; item++) {
                String fullItem = menuItems[item];
                String[] itemString = fullItem.split(",", 9);
                int index = 0;
                result[item][index++] = parseId(itemString[0]);
                result[item][index++] = parseId(itemString[1]);
                result[item][index++] = parseId(itemString[2]);
                result[item][index++] = parseId(itemString[3]);
                result[item][index++] = parseId(itemString[4]);
                result[item][index++] = parseId(itemString[5]);
                result[item][index++] = parseId(itemString[6]);
                result[item][index++] = parseId(itemString[7]);
                result[item][index++] = parseId(itemString[8]);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

}
