/*
 * Parses an SVG-like path string into point lists and bounds. parsePath splits the data on M and
 * turns each later chunk of space-separated x,y tokens, including H and V shorthands, into a
 * RegionShape and a PathSegment holding that segment's extremes, shifted by an optional offset. It
 * widens boundingBox across all segments, then sets endPoint from endData or from the centre of
 * the segment with the most tokens. Results land in the public fields, so read them after
 * parsePath returns; an exception stops parsing silently and keeps whatever was filled so far.
 */
package app.drawing;

import android.content.Context;

import java.util.ArrayList;

import app.map.BoundingBox;
import app.map.PathSegment;
import app.map.Point;
import app.map.RegionShape;
import app.ui.AppUtils;

public class PathDataParser {

    // variable declaration
    private String pathData;
    private String offsetData;
    private String endData;

    // instance variable declaration
    public ArrayList paths = new ArrayList();
    public ArrayList segmentBounds = new ArrayList();
    public Point endPoint = new Point(0, 0);
    public BoundingBox boundingBox = new BoundingBox(0, 0, 0, 0, 0, 0, 0, 0);
    public int elementCount;

    // constructor
    public PathDataParser(Context context, String pathData, String offsetData, String endData) {
        // A null string makes parsePath stop silently at the first point that string is used.
        this.pathData = pathData;
        this.offsetData = offsetData;
        this.endData = endData;
    }

    // public methods
    public void parsePath(int elementCount) {
        try {
            String[] pathElements;
            String[] pathPoints;
            float deltaX;
            float deltaY;
            float x;
            float y;

            if (pathData.equals("")) {
                return;
            }

            // Text before the first M lands in element 0, which the loop skips; for example "M1,2
            // 3,4M5,6" gives "", "1,2 3,4" and "5,6".
            pathElements = pathData.split("M");

            // The offset is an "x,y" pair added to every parsed point; without it, points are used
            // as given.
            if (!offsetData.equals("")) {
                String[] offsetPoint;
                offsetPoint = offsetData.split(",");
                deltaX = AppUtils.parseFloat(offsetPoint[0]);
                deltaY = AppUtils.parseFloat(offsetPoint[1]);
            } else {
                deltaX = 0;
                deltaY = 0;
            }

            int maxCount = 0;
            int maxPos = 0;

            for (int segmentIndex = 1; segmentIndex < pathElements.length; segmentIndex++) {


                // Tokens are split on single spaces. An empty token, such as one from a trailing
                // space, has no second value, and the resulting exception ends parsing.
                pathPoints = pathElements[segmentIndex].split(" ");

                ArrayList points = new ArrayList();
                RegionShape path = new RegionShape(points);
                PathSegment segmentBound = new PathSegment(0, 0, 0, 0, 0, 0, 0, 0, false, false, false, false, 0, 0, 0, 0);

                // x and y carry the previous point's stored coordinates, which already include the
                // offset, for H and V to reuse. They restart at 0 for each segment.
                x = 0;
                y = 0;

                for (int pointIndex = 0; pointIndex < pathPoints.length; pointIndex++) {

                    // V supplies only y and reuses x; for example, "V7" becomes the formatted x
                    // followed by ",7".
                    if (pathPoints[pointIndex].contains("V")) {
                        pathPoints[pointIndex] = pathPoints[pointIndex].replace("V", AppUtils.formatFloat(x) + ",");
                    }

                    // H supplies only x and reuses y; for example, "H3" becomes "3," followed by
                    // the formatted y.
                    if (pathPoints[pointIndex].contains("H")) {
                        pathPoints[pointIndex] = pathPoints[pointIndex].replace("H", "") +
                                "," + AppUtils.formatFloat(y);
                    }

                    String pathPoint[] = pathPoints[pointIndex].split(",");

                    x = AppUtils.parseFloat(pathPoint[0]);
                    y = AppUtils.parseFloat(pathPoint[1]);
                    x += deltaX;
                    y += deltaY;

                    path.points.add(new Point(x, y));

                    // The Set flags seed each extreme from the first point, so the comparisons
                    // below never measure against the zeros PathSegment was built with.
                    if (segmentBound.minXSet == false) {
                        segmentBound.minXIndex = pointIndex;
                        segmentBound.minX = x;
                        segmentBound.minXSet = true;
                    }
                    if (segmentBound.maxXSet == false) {
                        segmentBound.maxXIndex = pointIndex;
                        segmentBound.maxX = x;
                        segmentBound.maxXSet = true;
                    }
                    if (segmentBound.minYSet == false) {
                        segmentBound.minYIndex = pointIndex;
                        segmentBound.minY = y;
                        segmentBound.minYSet = true;
                    }
                    if (segmentBound.maxYSet == false) {
                        segmentBound.maxYIndex = pointIndex;
                        segmentBound.maxY = y;
                        segmentBound.maxYSet = true;
                    }

                    // Strict comparisons keep the index of the first point that reaches an extreme
                    // when later points tie with it.
                    if (segmentBound.minX > x) {
                        segmentBound.minX = x;
                        segmentBound.minXIndex = pointIndex;
                    }
                    if (segmentBound.maxX < x) {
                        segmentBound.maxX = x;
                        segmentBound.maxXIndex = pointIndex;
                    }
                    if (segmentBound.minY > y) {
                        segmentBound.minY = y;
                        segmentBound.minYIndex = pointIndex;
                    }
                    if (segmentBound.maxY < y) {
                        segmentBound.maxY = y;
                        segmentBound.maxYIndex = pointIndex;
                    }
                }

                // remember the segment with the most points
                if (maxCount < pathPoints.length) {
                    // Counts tokens; the strict comparison keeps the first segment on ties, and
                    // segmentIndex - 1 matches segmentBounds because element 0 is skipped.
                    maxCount = pathPoints.length;
                    maxPos = segmentIndex - 1;
                }

                // The midpoint of the segment's box serves as its default end; for example, x
                // running from 2 to 10 gives midX 6.
                segmentBound.midX = (segmentBound.minX + segmentBound.maxX) / 2;
                segmentBound.midY = (segmentBound.minY + segmentBound.maxY) / 2;

                segmentBound.endX = segmentBound.midX;
                segmentBound.endY = segmentBound.midY;

                // track the edges of all segments
                if (!boundingBox.initialized) {
                    boundingBox.minX = segmentBound.minX;
                    boundingBox.minXRef = segmentBound.minX;
                    boundingBox.minY = segmentBound.minY;
                    boundingBox.minYRef = segmentBound.minY;
                    boundingBox.maxX = segmentBound.maxX;
                    boundingBox.maxXRef = segmentBound.maxX;
                    boundingBox.maxY = segmentBound.maxY;
                    boundingBox.maxYRef = segmentBound.maxY;
                    boundingBox.initialized = true;
                } else {
                    if (boundingBox.minX > segmentBound.minX) {
                        boundingBox.minX = segmentBound.minX;
                        boundingBox.minXRef = segmentBound.minX;
                    }
                    if (boundingBox.minY > segmentBound.minY) {
                        boundingBox.minY = segmentBound.minY;
                        boundingBox.minYRef = segmentBound.minY;
                    }
                    if (boundingBox.maxX < segmentBound.maxX) {
                        boundingBox.maxX = segmentBound.maxX;
                        boundingBox.maxXRef = segmentBound.maxX;
                    }
                    if (boundingBox.maxY < segmentBound.maxY) {
                        boundingBox.maxY = segmentBound.maxY;
                        boundingBox.maxYRef = segmentBound.maxY;
                    }
                }
                // segmentBounds and paths are added together, so index i in one matches index i in
                // the other.
                segmentBounds.add(segmentBound);
                paths.add(path);
            }

            // endData, an "x,y" pair, is used without the offset. Otherwise the centre of the
            // largest segment is used. If no segment was parsed, get(0) throws and endPoint stays
            // at 0,0.
            if (!endData.equals("")) {
                String endPointData[] = endData.split(",");
                endPoint.x = AppUtils.parseFloat(endPointData[0]);
                endPoint.y = AppUtils.parseFloat(endPointData[1]);
                endPoint.anchorX = AppUtils.parseFloat(endPointData[0]);
                endPoint.anchorY = AppUtils.parseFloat(endPointData[1]);
            } else {
                PathSegment segmentBound = (PathSegment) segmentBounds.get(maxPos);
                endPoint.x = segmentBound.endX;
                endPoint.y = segmentBound.endY;
                endPoint.anchorX = segmentBound.endX;
                endPoint.anchorY = segmentBound.endY;
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
