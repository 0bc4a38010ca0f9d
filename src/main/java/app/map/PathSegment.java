package app.map;

/**
 * The extent of one outline: its bounds with the index of the point at each, its middle and its
 * end (label) point. The Set flags tell which bounds hold a point yet.
 */
public class PathSegment {

    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public float midX;
    public float midY;
    public float endX;
    public float endY;
    public boolean minXSet;
    public boolean maxXSet;
    public boolean minYSet;
    public boolean maxYSet;
    public int minXIndex;
    public int maxXIndex;
    public int minYIndex;
    public int maxYIndex;

    public PathSegment(float minX, float maxX, float minY, float maxY, float midX, float midY, float endX, float endY,
                       boolean minXSet, boolean maxXSet, boolean minYSet, boolean maxYSet,
                       int minXIndex, int maxXIndex, int minYIndex, int maxYIndex) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.midX = midX;
        this.midY = midY;
        this.endX = endX;
        this.endY = endY;
        this.minXSet = minXSet;
        this.maxXSet = maxXSet;
        this.minYSet = minYSet;
        this.maxYSet = maxYSet;
        this.minXIndex = minXIndex;
        this.maxXIndex = maxXIndex;
        this.minYIndex = minYIndex;
        this.maxYIndex = maxYIndex;
    }
}
