package app.map;

import java.util.ArrayList;

/**
 * One closed outline of a country on the map, as a list of Points.
 */
public class RegionShape {

    public ArrayList points;

    public RegionShape(ArrayList points) {
        this.points = points;
    }
}
