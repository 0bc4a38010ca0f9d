package app.drawing;

import android.graphics.drawable.BitmapDrawable;

/**
 * One cell of the grid: a region (type 0, level is its menu) or a country (type 1), with its
 * resources, its favourite flag and the thumbnail once decoded.
 */
public class AnthemItem {

    public int index;
    public int id;
    public int level;
    public int type;
    public int nameResId;
    public int imageResId;
    public int favourite;
    public BitmapDrawable drawable;

    public AnthemItem(int index, int number, int id, int level, int type, int nameResId, int drawableResId,
                      int imageResId, int soundResId, int favourite, int textResId, BitmapDrawable drawable) {
        this.index = index;
        this.id = id;
        this.level = level;
        this.type = type;
        this.nameResId = nameResId;
        this.imageResId = imageResId;
        this.favourite = favourite;
        this.drawable = drawable;
    }
}
