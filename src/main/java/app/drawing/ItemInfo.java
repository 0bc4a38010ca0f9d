package app.drawing;

/**
 * One entry of the map data: the shape and border paths, the offset added to their points, the
 * record id, the label's end point, the country's item array and title, and what MapLoader fills
 * in from that item array.
 */
public class ItemInfo {

    public String path;
    public String borderPath;
    public String scale;
    public int id;
    public String viewBox;
    public int recordResId;
    public String title;
    public int itemId;
    public int regionId;
    public int labelOffsetX;
    public int labelOffsetY;
    public String regionTitle;
    public int buttonIconRes;
    public int buttonTextRes;

    public ItemInfo(String path, String borderPath, String scale, int id, String viewBox, int recordResId,
                    String title, int itemId, int regionId, int labelOffsetX, int labelOffsetY,
                    String regionTitle, int buttonIconRes, int buttonTextRes) {
        this.path = path;
        this.borderPath = borderPath;
        this.scale = scale;
        this.id = id;
        this.viewBox = viewBox;
        this.recordResId = recordResId;
        this.title = title;
        this.itemId = itemId;
        this.regionId = regionId;
        this.labelOffsetX = labelOffsetX;
        this.labelOffsetY = labelOffsetY;
        this.regionTitle = regionTitle;
        this.buttonIconRes = buttonIconRes;
        this.buttonTextRes = buttonTextRes;
    }
}
