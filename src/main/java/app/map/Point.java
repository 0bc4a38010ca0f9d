package app.map;

/**
 * A map point; the anchor is where a label for it is placed.
 */
public class Point {

    public float x;
    public float y;
    public float anchorX;
    public float anchorY;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
        this.anchorX = x;
        this.anchorY = y;
    }
}
