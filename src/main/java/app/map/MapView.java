package app.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import map.ItemClickListener;

/**
 * The world map drawn from MapLoader's records in a 1000 x 500 map space, fitted to the view and
 * then zoomed by scale and moved by offsetX/offsetY (pixels). Dragging pans; a tap on a country
 * selects it and reports it, a tap on the bottom row reports that MapButtons command.
 */
public class MapView extends View {

    private static final float MAP_WIDTH = 1000f;
    private static final float MAP_HEIGHT = 500f;
    private static final float ZOOM_STEP = 1.5f;
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 8f;
    private static final float MIN_BORDER = 1f;
    private static final float MAX_BORDER = 6f;
    /** The words on the buttons, in the order of the MapButtons commands 1 to 5. */
    private static final String[] BUTTON_LABELS = {"-", "+", "w-", "w+", "Text"};

    public float offsetX;
    public float offsetY;
    /** The point that the last zoom step kept in place. */
    public float focusX;
    public float focusY;

    private final ArrayList maps;
    private final boolean showTitle;
    private final int buttonsHeight;
    private float scale;
    private int selectedIndex;
    private int pressedButton = -1;
    private int mapMode = 1;
    private float borderWidth = 2f;
    private ItemClickListener listener;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * name and source name the caller's map set and have no effect on the drawing; buttonsHeight
     * is the height of the button row (48 dp at least).
     */
    public MapView(Context context, ArrayList maps, String name, float scale, float offsetX, float offsetY,
                   int selectedIndex, boolean showTitle, int source, float focusX, float focusY, int buttonsHeight) {
        super(context);
        this.maps = maps;
        this.showTitle = showTitle;
        this.buttonsHeight = Math.max(buttonsHeight, (int) (48 * getResources().getDisplayMetrics().density));
        setViewState(offsetX, offsetY, scale, focusX, focusY, selectedIndex);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                MapView.this.offsetX -= distanceX;
                MapView.this.offsetY -= distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /** Mode 2 writes every country's name at its label point; mode 1 draws the shapes only. */
    public void setMapMode(int mode) {
        mapMode = mode;
        invalidate();
    }

    public void setViewState(float offsetX, float offsetY, float scale, float focusX, float focusY, int selectedIndex) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        this.focusX = focusX;
        this.focusY = focusY;
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    /**
     * One step of zoom (or, with width, of border width) down when decrease is set, else up,
     * within its limits. A zoom keeps the middle of the map area in place.
     */
    public void zoomStep(boolean decrease, boolean width) {
        if (width) {
            borderWidth = Math.max(MIN_BORDER, Math.min(MAX_BORDER, borderWidth + (decrease ? -1f : 1f)));
        } else {
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, decrease ? scale / ZOOM_STEP : scale * ZOOM_STEP));
            focusX = getWidth() / 2f;
            focusY = (getHeight() - buttonsHeight) / 2f;
            offsetX = focusX - (focusX - offsetX) * newScale / scale;
            offsetY = focusY - (focusY - offsetY) * newScale / scale;
            scale = newScale;
        }
        invalidate();
    }

    public void clearButtons() {
        pressedButton = -1;
        invalidate();
    }

    public void resetSelection() {
        selectedIndex = -1;
        invalidate();
    }

    /** Map units to pixels: the map fitted into the area above the buttons, times scale. */
    private float factor() {
        return Math.min(getWidth() / MAP_WIDTH, (getHeight() - buttonsHeight) / MAP_HEIGHT) * scale;
    }

    private AnthemRecord findRecord(int id) {
        for (Object map : maps) {
            if (map != null && ((AnthemRecord) map).id == id) return (AnthemRecord) map;
        }
        return null;
    }

    private void onTap(float x, float y) {
        if (y >= getHeight() - buttonsHeight) {
            pressedButton = (int) (x * BUTTON_LABELS.length / getWidth());
            invalidate();
            if (listener != null) {
                listener.onPlaylistAction(findRecord(selectedIndex), pressedButton + 1, false);
            }
            return;
        }
        float mapX = (x - offsetX) / factor();
        float mapY = (y - offsetY) / factor();
        for (Object map : maps) {
            AnthemRecord record = (AnthemRecord) map;
            if (record != null && contains(record, mapX, mapY)) {
                if (listener != null) {
                    listener.onPlaylistAction(record, 0, true);
                }
                selectedIndex = record.id;
                invalidate();
                return;
            }
        }
    }

    /** Whether a point in map units lies inside one of the record's outlines (even-odd rule). */
    static boolean contains(AnthemRecord record, float x, float y) {
        for (Object shape : record.paths) {
            ArrayList points = ((RegionShape) shape).points;
            boolean inside = false;
            for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                Point a = (Point) points.get(i);
                Point b = (Point) points.get(j);
                if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                    inside = !inside;
                }
            }
            if (inside) return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    private Path toPath(ArrayList shapes, float factor) {
        Path path = new Path();
        for (Object shape : shapes) {
            ArrayList points = ((RegionShape) shape).points;
            for (int i = 0; i < points.size(); i++) {
                Point p = (Point) points.get(i);
                float px = p.x * factor + offsetX;
                float py = p.y * factor + offsetY;
                if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
            }
            path.close();
        }
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float factor = factor();
        int mapBottom = getHeight() - buttonsHeight;
        canvas.drawColor(Color.rgb(0x1E, 0x5A, 0x8C));
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        for (Object map : maps) {
            AnthemRecord record = (AnthemRecord) map;
            if (record == null) continue;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(record.id == selectedIndex ? Color.rgb(0xF2, 0xB7, 0x05) : Color.rgb(0x6A, 0xA8, 0x4F));
            canvas.drawPath(toPath(record.paths, factor), paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(Color.rgb(0x2B, 0x2B, 0x2B));
            canvas.drawPath(toPath(record.borderPaths, factor), paint);
            if (mapMode == 2 || (showTitle && record.id == selectedIndex)) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawText(record.title, record.endPoint.x * factor + offsetX, record.endPoint.y * factor + offsetY, paint);
            }
        }
        float buttonWidth = getWidth() / (float) BUTTON_LABELS.length;
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < BUTTON_LABELS.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == pressedButton ? Color.rgb(0xF2, 0xB7, 0x05) : Color.rgb(0x2E, 0x6B, 0xB8));
            canvas.drawRect(i * buttonWidth + 2, mapBottom + 2, (i + 1) * buttonWidth - 2, getHeight() - 2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(BUTTON_LABELS[i], i * buttonWidth + buttonWidth / 3, mapBottom + buttonsHeight * 0.65f, paint);
        }
    }
}
