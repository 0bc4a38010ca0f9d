/*
 * Tests the map section: map points are given in a 1000 x 500 map space and turned into view
 * pixels through the fitted scale, the zoom and the map's offsets, and the five bottom buttons are
 * tapped at the centre of their fifth of the width. The tests check which country plays, the zoom
 * limits, the text button and that the view state survives a pause.
 */
package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import app.map.MapView;
import eu.valriza.education.nationalanthems.services.ServiceMainApplication;

/**
 * The map (section 6) from the map button.
 */
@Config(qualifiers = "w360dp-h640dp")
public class MapTest extends MainScreenCase {

    private MapView map;

    @Before
    public void openMap() {
        main.findViewById(R.id.nam_fl_map).performClick();
        Host.idle();
        map = (MapView) ((ViewGroup) main.findViewById(R.id.frame_container)).getChildAt(0);
    }

    /** Pixels per map unit (the map is 1000 x 500, fitted above the 48 dp button row). */
    private float factor() {
        // The map fits the smaller ratio, then the zoom multiplies it: a view 360 px wide and 600
        // px high at density 1 gives min(0.36, 552 / 500) = 0.36 before the zoom.
        float buttons = 48 * main.getResources().getDisplayMetrics().density;
        return Math.min(map.getWidth() / 1000f, (map.getHeight() - buttons) / 500f) * map.getScale();
    }

    /** Taps the point of the map space (1000 x 500). */
    private void tapMap(float x, float y) {
        // Scaled map units plus the offsets give view coordinates, so a tap hits the same map
        // point at any zoom or pan.
        Host.tap(map, x * factor() + map.offsetX, y * factor() + map.offsetY);
    }

    /** Taps the n-th of the five buttons: -, +, w-, w+, Text. */
    private void tapButton(int n) {
        // n = 0 gives x = width x 0.5 / 5, the middle of the first fifth; y sits 10 px above the
        // bottom edge, inside the button row.
        Host.tap(map, map.getWidth() * (n + 0.5f) / 5, map.getHeight() - 10);
    }

    @Test
    public void tappingACountrysShapePlaysItAndTheSeaDoesNothing() throws Exception {
        // (120, 400) lies in the sea and starts nothing; (355, 270) plays 1001 and sets main menu
        // 10.
        tapMap(120, 400);
        assertFalse(ServiceMainApplication.isPlaying());
        tapMap(355, 270);
        PlaybackTest.waitForPlaying(true);
        assertEquals(1001, ServiceMainApplication.getCurrentIndex());
        assertEquals(10, ServiceMainApplication.getMainMenu());

        tapMap(505, 120);
        PlaybackTest.waitForPlaying(true);
        assertEquals("a new tap replaces the anthem", 1401, ServiceMainApplication.getCurrentIndex());
        main.onBackPressed();
        Host.idle();
        assertFalse(ServiceMainApplication.isPlaying());
    }

    @Test
    public void zoomStepsStayWithinTheirLimitsAndTheTextButtonOpensTheText() {
        // Minus at scale 1 stays at 1; each plus multiplies by 1.5, eight more stop at the limit
        // of 8, and one minus divides that by 1.5.
        tapButton(0);
        assertEquals(1f, map.getScale(), 0.001f);
        tapButton(1);
        assertEquals(1.5f, map.getScale(), 0.001f);
        for (int i = 0; i < 8; i++) tapButton(1);
        assertEquals(8f, map.getScale(), 0.001f);
        tapButton(0);
        assertEquals(8f / 1.5f, map.getScale(), 0.001f);
        tapButton(3);
        tapButton(2);

        // Resets the view state, so the next map tap is computed at the base scale and offsets;
        // the tap at (880, 145) followed by the Text button opens the anthem text of Japan.
        map.setViewState(0, 0, 1, 0, 0, -1);
        tapMap(880, 145);
        tapButton(4);
        assertTrue(((TextView) main.findViewById(R.id.aab_tv_anthem)).getText().toString()
                .startsWith("National anthem of Japan"));
    }

    @Test
    public void theViewStateSurvivesAPause() {
        tapButton(1);
        tapMap(355, 270);
        // The offset is saved after the zoom and tap; after the pause the MapView is looked up
        // again and must keep both scale and offset.
        float offsetX = map.offsetX;
        Host.pauseAndResume(main);
        map = (MapView) ((ViewGroup) main.findViewById(R.id.frame_container)).getChildAt(0);
        assertEquals(1.5f, map.getScale(), 0.001f);
        assertEquals(offsetX, map.offsetX, 0.001f);
    }
}
