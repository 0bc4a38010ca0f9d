package map;

import android.graphics.drawable.Drawable;

/**
 * One row of the country list. code is the country's item id, id its place in the full list,
 * favourite its mark (1 marked), textRes its text resource and selected 1 while it
 * is the one playing. primaryImage (the flag) and secondaryImage (the mark) are loaded later.
 */
public class CountryItem {

    public int code;
    public String name;
    public int id;
    public String description;
    public int drawableRes;
    public int selected;
    public int textRes;
    public int favourite;
    public Drawable primaryImage;
    public Drawable secondaryImage;

    public CountryItem(int code, int region, String name, int id, String description, int drawableRes, int soundRes,
                       int selected, int textRes, int favourite, Drawable primaryImage, Drawable secondaryImage) {
        this.code = code;
        this.name = name;
        this.id = id;
        this.description = description;
        this.drawableRes = drawableRes;
        this.selected = selected;
        this.textRes = textRes;
        this.favourite = favourite;
        this.primaryImage = primaryImage;
        this.secondaryImage = secondaryImage;
    }
}
