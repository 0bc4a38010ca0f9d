package app.map;

import java.util.ArrayList;

import map.AnthemInfo;

/**
 * A country's anthem as playback and the map use it: the country's item id (id and index), its
 * region (mainMenu, and the region's name in details.text), title, flag, sound and text resources,
 * and the outlines, border and label point of its map shape.
 */
public class AnthemRecord {

    public int id;
    public AnthemInfo anthem;
    public AnthemInfo details;
    public String title;
    public int index;
    public int mainMenu;
    public int drawableRes;
    public int soundRes;
    public int textRes;
    public ArrayList paths;
    public ArrayList borderPaths;
    public Point endPoint;

    public AnthemRecord(int id, AnthemInfo anthem, int elementCount, int index, int mainMenu, String regionName,
                        int drawableRes, int soundRes, ArrayList paths, ArrayList segmentBounds,
                        ArrayList borderPaths, ArrayList borderBounds, Point endPoint, BoundingBox boundingBox,
                        int textRes, int buttonTextRes) {
        this.id = id;
        this.anthem = anthem;
        this.title = anthem.name;
        this.details = new AnthemInfo(mainMenu, anthem.name);
        this.details.text = regionName;
        this.index = index;
        this.mainMenu = mainMenu;
        this.drawableRes = drawableRes;
        this.soundRes = soundRes;
        this.paths = paths;
        this.borderPaths = borderPaths;
        this.endPoint = endPoint;
        this.textRes = textRes;
    }
}
