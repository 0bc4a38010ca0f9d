package app.map;

/**
 * The bounds of all outlines of a country. The Ref fields keep the bounds as parsed; the box is
 * initialized once the first outline is in.
 */
public class BoundingBox {

    public float minX;
    public float minY;
    public float maxX;
    public float maxY;
    public float minXRef;
    public float minYRef;
    public float maxXRef;
    public float maxYRef;
    public boolean initialized;

    public BoundingBox(float minX, float minY, float maxX, float maxY,
                       float minXRef, float minYRef, float maxXRef, float maxYRef) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.minXRef = minXRef;
        this.minYRef = minYRef;
        this.maxXRef = maxXRef;
        this.maxYRef = maxYRef;
    }
}
