package app.drawing;

/**
 * One entry of the map data: the shape and border paths, the offset added to their points, the
 * record id, the label's end point, the country's item array and title, and what MapLoader fills
 * in from that item array.
 */
public class ItemInfo {

    public String path;
    public String borderPath;
    public String offset;
    public int id;
    public String endPoint;
    public int recordResId;
    public String title;
    public int itemId;
    public int regionId;
    public int drawableRes;
    public int soundRes;
    public String regionTitle;
    public int textRes;
    public int buttonTextRes;

    public ItemInfo(String path, String borderPath, String offset, int id, String endPoint, int recordResId,
                    String title, int itemId, int regionId, int drawableRes, int soundRes,
                    String regionTitle, int textRes, int buttonTextRes) {
        this.path = path;
        this.borderPath = borderPath;
        this.offset = offset;
        this.id = id;
        this.endPoint = endPoint;
        this.recordResId = recordResId;
        this.title = title;
        this.itemId = itemId;
        this.regionId = regionId;
        this.drawableRes = drawableRes;
        this.soundRes = soundRes;
        this.regionTitle = regionTitle;
        this.textRes = textRes;
        this.buttonTextRes = buttonTextRes;
    }
}
